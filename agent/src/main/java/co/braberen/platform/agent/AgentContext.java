/*
 * Holds the identity the scheduler returned when the node registered. Heartbeat and Registerer
 * read the node id, agent key and interval from it. confirmRegistration fills it once, and every
 * getter except isRegistered throws IllegalStateException until then.
 */
package co.braberen.platform.agent;

import co.braberen.platform.interaction.scheduler.NodeConfirmation;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class AgentContext {

    @Getter
    private boolean registered;
    private String accountId;
    private String nodeId;
    private String agentKey;
    private int heartbeatIntervalMillis;

    public String getAccountId() {
        ensureRegistered();
        return accountId;
    }

    public String getNodeId() {
        ensureRegistered();
        return nodeId;
    }

    public String getAgentKey() {
        ensureRegistered();
        return agentKey;
    }

    public int getHeartbeatIntervalMillis() {
        ensureRegistered();
        return heartbeatIntervalMillis;
    }

    /**
     * A second call throws, so the stored identity cannot be replaced. registered is set only
     * after every field is copied.
     */
    public void confirmRegistration(@NonNull NodeConfirmation confirmation) {
        if (registered) {
            throw new IllegalStateException("Agent has already been registered");
        }
        accountId = confirmation.getAccountId();
        nodeId = confirmation.getNodeId();
        agentKey = confirmation.getAgentKey();
        heartbeatIntervalMillis = confirmation.getHeartbeatInterval();
        registered = true;
    }

    private void ensureRegistered() {
        if (!registered) {
            throw new IllegalStateException("Agent has not yet been registered");
        }
    }
}
