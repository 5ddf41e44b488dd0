/*
 * Implements AgentClient as a thin wrapper around one AgentClientProxy that talks to the scheduler
 * service. Build it with create, which resolves the scheduler URL from a ServicesSchema and then
 * builds the proxy. The autoconfiguration can instead supply a proxy directly. Each overridden
 * method forwards its arguments unchanged to the proxy method of the same name and returns that
 * result as is. The only shared state is the final proxy, which is set once at construction.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.TaskStatus;

import java.util.List;

import lombok.NonNull;

public class AgentClientImpl implements AgentClient {

    /**
     * Serves every call for the life of this client, because it is final and has no setter.
     */
    private final AgentClientProxy proxy;

    /**
     * Package-private so the autoconfiguration can supply a proxy. Other callers use create.
     */
    AgentClientImpl(@NonNull AgentClientProxy proxy) {
        // Lombok's @NonNull check runs before this assignment and throws NullPointerException on
        // null, so the field is never null.
        this.proxy = proxy;
    }

    public static AgentClientImpl create(
            @NonNull ServicesSchema servicesSchema,
            @NonNull RetryTemplateFactory retryTemplateFactory) {

        // Resolve the URL the same way as AgentClientAutoConfiguration, but from the given schema.
        // Throws ServicesSchemaMissingUrlException when no scheduler URL resolves.
        String schedulerServiceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(servicesSchema,
                        ServicesSchema::getSchedulerServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("schedulerServiceUrl"));
        // Built only after the URL resolves, so a missing URL fails before any proxy exists. The
        // factory is handed on without being called here.
        AgentClientProxy proxy = new AgentClientProxy(schedulerServiceUrl, retryTemplateFactory);

        return new AgentClientImpl(proxy);
    }

    @Override
    public NodeConfirmation register(@NonNull NodeRegistration registration) {
        // There is no try or catch here or in the other methods, so any exception from the proxy
        // reaches the caller unchanged.
        return proxy.register(registration);
    }

    /**
     * totalWorkerCount is the Node's total Worker count, not a number to add. It is sent unchecked
     * as the "total" query parameter.
     */
    @Override
    public List<WorkerConfirmation> registerWorkers(@NonNull String nodeId,
                                                    int totalWorkerCount,
                                                    @NonNull String agentKey) {
        // The nodeId and agentKey null checks run first, but totalWorkerCount is an int and cannot
        // be null.
        return proxy.registerWorkers(nodeId, totalWorkerCount, agentKey);
    }

    @Override
    public void unregister(@NonNull String nodeId, @NonNull String agentKey) {
        proxy.unregister(nodeId, agentKey);
    }

    @Override
    public void unregisterWorkers(@NonNull String nodeId, @NonNull List<String> workerIds,
                                  @NonNull String agentKey) {
        // An empty workerIds list passes the @NonNull check and is forwarded. Only a null list is
        // rejected here.
        proxy.unregisterWorkers(nodeId, workerIds, agentKey);
    }

    @Override
    public HeartbeatResponse notifyAlive(@NonNull String nodeId, @NonNull List<String> workerIds,
                                         @NonNull String agentKey) {
        // The HeartbeatResponse comes from the proxy and is returned without inspection.
        return proxy.notifyAlive(nodeId, workerIds, agentKey);
    }

    @Override
    public List<NodeAction> getActions(@NonNull String nodeId, @NonNull String agentKey) {
        return proxy.getActions(nodeId, agentKey);
    }

    /**
     * succeeded is passed through as a query parameter without a check, so zero or a negative
     * value reaches the service.
     */
    @Override
    public void notifyActionsDone(@NonNull String nodeId, int succeeded, @NonNull String agentKey) {
        proxy.notifyActionsDone(nodeId, succeeded, agentKey);
    }

    @Override
    public WorkerInstruction notifyTaskDone(@NonNull String workerId, @NonNull String taskId,
                                            @NonNull TaskStatus taskStatus, @NonNull String agentKey) {
        // All four arguments are null-checked, in declaration order, before the proxy call.
        return proxy.notifyTaskDone(workerId, taskId, taskStatus, agentKey);
    }

    @Override
    public WorkerInstruction notifyAwake(@NonNull String workerId, @NonNull String agentKey) {
        return proxy.notifyAwake(workerId, agentKey);
    }

    @Override
    public boolean notifyTaskStatus(@NonNull String workerId, @NonNull String taskId,
                                    @NonNull TaskStatus taskStatus, @NonNull String agentKey) {
        // The boolean is the proxy's own result. This method adds no meaning to true or false.
        return proxy.notifyTaskStatus(workerId, taskId, taskStatus, agentKey);
    }
}
