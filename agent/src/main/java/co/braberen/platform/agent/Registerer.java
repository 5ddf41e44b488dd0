/*
 * Wraps the AgentClient calls that register and unregister this node and its workers. registerNode
 * must succeed first, because it stores the confirmation in AgentContext. The other methods read
 * the node id and agent key from there, and those getters throw IllegalStateException until
 * registration is done. Every log line is prefixed with the account id and names the instance and
 * node.
 */
package co.braberen.platform.agent;

import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.agent.configuration.TaskTypeRegistry;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.model.NodeDetails;
import co.braberen.util.CollectionUtils;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
@AllArgsConstructor
public class Registerer {

    private final AgentContext agentContext;
    private final AgentClient agentClient;
    private final TaskTypeRegistry taskTypeRegistry;
    private final AgentConfigurationProperties configurationProperties;

    /**
     * Register this instance as a Node, with the specified number of Workers
     * automatically spun up.
     *
     * @param workerCount The number of Workers to spin up
     * @return The Node confirmation
     */
    public NodeConfirmation registerNode(int workerCount) {
        // AgentContext.confirmRegistration would also reject a second registration, but only after
        // the remote register call. This check stops the remote call from being made at all.
        if (agentContext.isRegistered()) {
            throw new IllegalStateException("Node has already been registered");
        }
        // Combines the configured token, the worker count and the instance details from
        // configuration with the task types the registry reports as supported.
        NodeRegistration registration = NodeRegistration.builder()
                .tokenSecret(configurationProperties.getToken())
                .workerCount(workerCount)
                .details(NodeDetails.builder()
                        .provider(configurationProperties.getProvider())
                        .region(configurationProperties.getRegion())
                        .sourceName(configurationProperties.getSourceName())
                        .instanceType(configurationProperties.getInstanceType())
                        .instanceId(configurationProperties.getInstanceId())
                        .hostname(configurationProperties.getHostname())
                        .privateIpAddress(configurationProperties.getPrivateIpAddress())
                        .publicIpAddress(configurationProperties.getPublicIpAddress())
                        .vcpus(configurationProperties.getVcpus())
                        .ram(configurationProperties.getRam())
                        .workerTag(configurationProperties.getWorkerTag())
                        .supportedTaskTypes(taskTypeRegistry.getSupportedTaskTypes())
                        .build())
                .build();
        NodeConfirmation confirmation = agentClient.register(registration);
        // This must come before the log statement, because the AgentContext getters throw until
        // registration is confirmed.
        agentContext.confirmRegistration(confirmation);
        log.debug("|{}| Worker instance registered (instanceId: {}) {node={}}",
                agentContext.getAccountId(),
                configurationProperties.getInstanceId(),
                agentContext.getNodeId());
        return confirmation;
    }

    /**
     * Throws IllegalStateException if registerNode has not succeeded, because getNodeId checks
     * registration first.
     */
    public void unregisterNode() {
        agentClient.unregister(agentContext.getNodeId(), agentContext.getAgentKey());
        log.debug("|{}| Worker instance unregistered (instanceId: {}) {node={}}",
                agentContext.getAccountId(),
                configurationProperties.getInstanceId(),
                agentContext.getNodeId());
    }

    /**
     * totalWorkerCount goes to the client unchanged, and the size of the returned list is what
     * gets logged.
     */
    public List<WorkerConfirmation> registerWorkers(int totalWorkerCount) {
        if (!agentContext.isRegistered()) {
            throw new IllegalStateException("Cannot register workers unless the instance has been registered");
        }
        List<WorkerConfirmation> confirmations = agentClient.registerWorkers(
                agentContext.getNodeId(),
                totalWorkerCount,
                agentContext.getAgentKey());
        log.debug("|{}| {} workers registered (instanceId: {}) {node={}}",
                agentContext.getAccountId(),
                confirmations.size(),
                configurationProperties.getInstanceId(),
                agentContext.getNodeId());
        return confirmations;
    }

    public void unregisterWorkers(List<String> workerIds) {
        // A null or empty list makes no remote call. This happens, for example, when a scheduled
        // shutdown finds no workers running.
        if (!CollectionUtils.isNullOrEmpty(workerIds)) {
            agentClient.unregisterWorkers(
                    agentContext.getNodeId(),
                    workerIds,
                    agentContext.getAgentKey());
            log.debug("|{}| {} workers unregistered (instanceId: {}) {node={}}",
                    agentContext.getAccountId(),
                    workerIds.size(),
                    configurationProperties.getInstanceId(),
                    agentContext.getNodeId());
        }
    }

}
