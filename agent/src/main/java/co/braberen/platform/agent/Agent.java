/*
 * Drives the agent's lifecycle. run registers the node, adds a JVM shutdown hook, starts the
 * heartbeat thread and starts the workers named in the registration confirmation. When a schedule
 * is enabled, it then hands worker startup and shutdown to the Scheduler. With a schedule, the
 * node registers with zero workers, and scheduledWorkerStartup registers workers later. A
 * heartbeat response of ACTION_WAITING makes the agent retrieve and run actions on the heartbeat
 * thread. At exit, shutdown stops the heartbeat, then the workers, then the node registration.
 */
package co.braberen.platform.agent;

import co.braberen.platform.agent.actions.ActionExecutor;
import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.agent.worker.WorkerContainer;
import co.braberen.platform.agent.worker.WorkerUtils;
import co.braberen.platform.clients.scheduler.HeartbeatResponse;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Slf4j
@Component
public class Agent {

    private final AgentContext context;
    private final Registerer registerer;
    private final ActionExecutor actionExecutor;
    private final WorkerContainer workerContainer;
    private final Heartbeat heartbeat;
    private final AgentConfigurationProperties configurationProperties;
    private final Scheduler scheduler;
    /**
     * Computed once at construction. The same target is used for an unscheduled registration and
     * for every scheduled startup.
     */
    private final int createWorkerCount;

    public Agent(
            @NonNull AgentContext context,
            @NonNull Registerer registerer,
            @NonNull ActionExecutor actionExecutor,
            @NonNull WorkerContainer workerContainer,
            @NonNull Heartbeat heartbeat,
            @NonNull AgentConfigurationProperties configurationProperties
    ) {
        this.context = context;
        this.registerer = registerer;
        this.actionExecutor = actionExecutor;
        this.workerContainer = workerContainer;
        this.heartbeat = heartbeat;
        this.configurationProperties = configurationProperties;

        // Determine if a schedule is being used
        boolean isScheduled = configurationProperties.getSchedule() != null
                && configurationProperties.getSchedule().isEnabled();

        // Create scheduler
        this.scheduler = isScheduled
                ? new Scheduler(configurationProperties.getSchedule())
                : null;

        // Calculate worker count to create
        this.createWorkerCount = WorkerUtils.calculateTargetWorkerCount(
                configurationProperties.getCreateWorkers(),
                configurationProperties.getVcpus());
    }

    /**
     * Call this only once: registerNode throws if the node is already registered, and
     * heartbeat.start throws on a second start. The shutdown hook is added only after registerNode
     * returns, so a failed registration leaves no hook that would try to unregister.
     */
    public void run() {

        // Determine if a schedule is being used
        boolean isScheduled = this.scheduler != null;

        // Report on the startup
        log.info("Start Agent (provider: {}, region: {}," +
                        " instanceId: {}, createWorkerCount: {}, scheduled: {})",
                configurationProperties.getProvider(),
                configurationProperties.getRegion(),
                configurationProperties.getInstanceId(),
                createWorkerCount,
                isScheduled
        );

        // Determine how many Workers to register (none if scheduled)
        int workerCount = isScheduled ? 0 : createWorkerCount;

        // Register the node
        var confirmation = registerer.registerNode(workerCount);

        // Add shutdown hook
        Runtime.getRuntime().addShutdownHook(new Thread(this::shutdown));

        // Start heartbeat thread
        heartbeat.start(this::handleHeartbeatResponse);

        // Set up configured workers
        workerContainer.startWorkers(confirmation.getWorkerConfirmations());

        // Start the scheduler
        if (isScheduled) {
            // This comes after the heartbeat and the confirmed workers have started. For a
            // scheduled node, the confirmed list comes from a zero-worker registration.
            startSchedule();
        }
    }

    private void handleHeartbeatResponse(HeartbeatResponse heartbeatResponse) {
        // Runs on the heartbeat thread, and any other response is ignored. An exception thrown
        // here is caught by the heartbeat loop and logged as a heartbeat failure.
        if (heartbeatResponse == HeartbeatResponse.ACTION_WAITING) {
            actionExecutor.retrieveAndExecuteActions();
        }
    }

    /**
     * Runs on the shutdown hook thread. The heartbeat is interrupted before the workers stop, and
     * the node is unregistered last, using the id and key held in AgentContext.
     */
    private void shutdown() {
        log.info("Shutdown Agent (instanceId: {}) {node={}}",
                configurationProperties.getInstanceId(),
                context.getNodeId());

        heartbeat.stop();
        workerContainer.shutdownAllWorkers();
        registerer.unregisterNode();
    }

    private void startSchedule() {
        log.debug("Calculating worker schedule...");
        // If the schedule says workers should already be running, they start now rather than
        // waiting for the next scheduled start.
        if (scheduler.shouldBeStartedNow()) {
            scheduledWorkerStartup();
        }
        scheduler.scheduleStartupShutdown(
                this::scheduledWorkerStartup,
                this::scheduledWorkerShutdown);
    }

    /**
     * synchronized, so this method, scheduledWorkerShutdown and the direct call in startSchedule
     * cannot interleave. It passes the full target, not the shortfall: with a target of 4 and 0
     * running, it calls registerWorkers(4); with 4 running, it does nothing.
     */
    private synchronized void scheduledWorkerStartup() {
        log.debug("Start scheduled workers");
        if (createWorkerCount > workerContainer.getRunningWorkerCount()) {
            var confirmations = registerer.registerWorkers(createWorkerCount);
            workerContainer.startWorkers(confirmations);
        }
    }

    private synchronized void scheduledWorkerShutdown() {
        log.debug("Shutdown scheduled workers");
        // The ids are read before shutting down, so the unregister call names the workers that
        // were running.
        List<String> runningWorkerIds = workerContainer.getRunningWorkerIds();
        workerContainer.shutdownAllWorkers();
        registerer.unregisterWorkers(runningWorkerIds);
    }
}
