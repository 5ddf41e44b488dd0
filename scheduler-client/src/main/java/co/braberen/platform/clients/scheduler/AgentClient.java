package co.braberen.platform.clients.scheduler;

import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.TaskStatus;

import java.util.List;

/**
 * Provides access to the Platform "agent" service endpoints.
 */
public interface AgentClient {

    /**
     * Register new Node
     * @param registration node registration details
     * @return {@link NodeConfirmation}
     */
    NodeConfirmation register(NodeRegistration registration);

    /**
     * Registers the specified number of Workers for the specified Node
     * @param nodeId node id
     * @param totalWorkerCount total number of Workers for the Node
     * @param agentKey node agent key
     * @return List of {@link WorkerConfirmation}
     */
    List<WorkerConfirmation> registerWorkers(String nodeId, int totalWorkerCount, String agentKey);

    /**
     * Unregister Node
     * @param nodeId node id
     * @param agentKey node agent key
     */
    void unregister(String nodeId, String agentKey);

    /**
     * Unregister a list of Workers for the specified Node
     * @param nodeId Node id
     * @param workerIds IDs of the Workers to unregister
     * @param agentKey Node agent key
     */
    void unregisterWorkers(String nodeId, List<String> workerIds, String agentKey);

    /**
     * Notify service that the Node is alive
     * @param nodeId Node id
     * @param workerIds list of alive Worker IDs
     * @param agentKey node agent key
     * @return {@link HeartbeatResponse}
     */
    HeartbeatResponse notifyAlive(String nodeId, List<String> workerIds, String agentKey);

    /**
     * Get actions from the service for a specific Node
     * @param nodeId Node id
     * @param agentKey node agent key
     * @return list of {@link NodeAction}
     */
    List<NodeAction> getActions(String nodeId, String agentKey);

    /**
     * Notify service that the actions are done
     * @param nodeId Node id
     * @param succeeded number of succeeded actions
     * @param agentKey node agent key
     */
    void notifyActionsDone(String nodeId, int succeeded, String agentKey);

    /**
     * Notify service that the task is done
     * @param workerId Worker id
     * @param taskId Task id
     * @param taskStatus {@link TaskStatus}
     * @param agentKey node agent key
     * @return {@link WorkerInstruction}
     */
    WorkerInstruction notifyTaskDone(String workerId, String taskId, TaskStatus taskStatus, String agentKey);

    /**
     * Notify service that the Worker is awake
     * @param workerId Worker id
     * @param agentKey node agent key
     * @return {@link WorkerInstruction}
     */
    WorkerInstruction notifyAwake(String workerId, String agentKey);

    /**
     * Notify service that the task status has changed
     * @param workerId Worker id
     * @param taskId Task id
     * @param taskStatus {@link TaskStatus}
     * @param agentKey node agent key
     * @return true if notify is successful
     */
    boolean notifyTaskStatus(String workerId, String taskId, TaskStatus taskStatus, String agentKey);
}
