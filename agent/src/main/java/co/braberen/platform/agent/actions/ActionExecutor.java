/*
 * Asks the scheduler, through AgentClient, for the actions queued for this node, using the node id
 * and agent key held in AgentContext. It runs each action through execute and then reports how
 * many succeeded. The only supported action creates workers. Its worker total is registered
 * through Registerer, and the confirmations that come back go to WorkerContainer to be started. If
 * fetching the actions throws, nothing is reported.
 */
package co.braberen.platform.agent.actions;

import co.braberen.platform.agent.AgentContext;
import co.braberen.platform.agent.Registerer;
import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.agent.worker.WorkerContainer;
import co.braberen.platform.agent.worker.WorkerUtils;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeCreateWorkersAction;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * Executes the node actions waiting for this node, in order, stopping at the first that fails.
 * The scheduler is always told how many succeeded.
 */
@Slf4j
@Component
@AllArgsConstructor
public class ActionExecutor {

    private final AgentContext agentContext;
    private final AgentClient agentClient;
    private final Registerer registerer;
    private final WorkerContainer workerContainer;
    private final AgentConfigurationProperties configurationProperties;

    public void retrieveAndExecuteActions() {
        String nodeId = agentContext.getNodeId();
        String agentKey = agentContext.getAgentKey();
        List<NodeAction> actions = agentClient.getActions(nodeId, agentKey);
        int succeeded = 0;
        try {
            // A null list is treated as empty, so a count of 0 is still reported. The counter
            // rises only after an action returns, so the action that throws and every action after
            // it are left out. For example, with three actions where the second fails, 1 is
            // reported.
            for (NodeAction action : actions == null ? List.<NodeAction>of() : actions) {
                execute(action);
                succeeded++;
            }
        } catch (Exception ex) {
            // The exception is passed last without a placeholder, so SLF4J logs its stack trace
            // after the message.
            log.error("|{}| Node action failed: {} {node={}}",
                    agentContext.getAccountId(), ex.getMessage(), nodeId, ex);
        }
        // This runs after the try block whether or not an action failed, so the scheduler learns
        // how long the leading run of actions was that completed.
        agentClient.notifyActionsDone(nodeId, succeeded, agentKey);
    }

    private void execute(NodeAction action) {
        // Every other action type, and null, throws here, which ends the loop in
        // retrieveAndExecuteActions.
        if (!(action instanceof NodeCreateWorkersAction)) {
            throw new IllegalArgumentException("Unsupported node action: " + action);
        }
        var createWorkers = (NodeCreateWorkersAction) action;
        // The count is the node's total target, as for a scheduled startup.
        int total = createWorkers.getNodeWorkers() != null
                ? WorkerUtils.calculateTargetWorkerCount(createWorkers.getNodeWorkers(), configurationProperties.getVcpus())
                : createWorkers.getTotalWorkers();
        // When node worker settings are present, the total is computed from them and the
        // configured vCPU count. Otherwise the action's fixed total is used.
        workerContainer.startWorkers(registerer.registerWorkers(total));
    }
}
