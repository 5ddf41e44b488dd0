/*
 * Creates, tracks and stops the agent's worker threads. startWorkers builds one Worker per
 * scheduler confirmation, each with its own folder under the configured workers path. It adds each
 * worker to a shared concurrent queue, starts it, and then starts object store transfers. A worker
 * removes itself from the queue through the exit handler it is given, which runs when its thread
 * ends. shutdownAllWorkers interrupts every queued worker, then aborts and stops transfers.
 */
package co.braberen.platform.agent.worker;

import co.braberen.platform.agent.AgentContext;
import co.braberen.platform.agent.DelegateAuthenticationHeadersProvider;
import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.agent.configuration.OutputDirectory;
import co.braberen.platform.agent.configuration.TaskTypeRegistry;
import co.braberen.platform.clients.objectstore.ObjectStoreClient;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.util.StreamUtils;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@Slf4j
public class WorkerContainer {

    private final AgentContext agentContext;
    private final AgentClient agentClient;
    private final ObjectStoreClient objectStoreClient;
    private final DelegateAuthenticationHeadersProvider delegateAuthenticationHeadersProvider;
    private final TaskTypeRegistry taskTypeRegistry;
    private final Path workersDirectory;
    private final Map<String, Path> outputSources;
    private final Collection<Worker> workers;

    WorkerContainer(@NonNull AgentContext agentContext,
                    @NonNull AgentClient agentClient,
                    @NonNull ObjectStoreClient objectStoreClient,
                    @NonNull DelegateAuthenticationHeadersProvider delegateAuthenticationHeadersProvider,
                    @NonNull TaskTypeRegistry taskTypeRegistry,
                    @NonNull AgentConfigurationProperties configurationProperties) {
        this.agentContext = agentContext;
        this.agentClient = agentClient;
        this.objectStoreClient = objectStoreClient;
        this.delegateAuthenticationHeadersProvider = delegateAuthenticationHeadersProvider;
        this.taskTypeRegistry = taskTypeRegistry;
        this.workersDirectory = configurationProperties.getPaths().getWorkers();

        // Maps output source names to directories, and every worker gets the same map; two sources
        // with one name make toMap throw and stop construction.
        this.outputSources = StreamUtils.streamOfNullable(configurationProperties.getOutputSources())
                .collect(Collectors.toMap(OutputDirectory::getName, OutputDirectory::getPath));

        // A concurrent queue is used because worker threads remove themselves on exit while the
        // agent thread iterates it for counts and shutdown.
        this.workers = new ConcurrentLinkedQueue<>();
    }

    public List<String> getRunningWorkerIds() {
        return workers.stream()
                .filter(Worker::isRunning)
                .map(Worker::getId)
                .collect(Collectors.toList());
    }

    /**
     * Returns the number of worker threads currently running.
     */
    public int getRunningWorkerCount() {
        // Only queued workers with live threads are counted; toIntExact throws rather than
        // wrapping if the count exceeds int range.
        return Math.toIntExact(workers.stream().filter(Worker::isRunning).count());
    }

    /**
     * Starts workers as per worker confirmations given.
     * @param confirmations Worker confirmations received from the scheduler.
     */
    public void startWorkers(List<WorkerConfirmation> confirmations) {
        // Workers are created and started one at a time in confirmation order, and transfers start
        // only after all of them.
        StreamUtils.streamOfNullable(confirmations).forEach(this::createWorker);
        objectStoreClient.startTransfers();
    }

    public void shutdownAllWorkers() {
        // Each worker is only interrupted, not awaited, before transfers are aborted and stopped.
        workers.forEach(Worker::shutdown);
        objectStoreClient.abortAllTransfers();
        objectStoreClient.stopTransfers();
    }

    private void createWorker(@NonNull WorkerConfirmation confirmation) {
        // The worker number from the id names both the worker's folder here and its thread inside
        // Worker.
        var workerFolderName = WorkerUtils.extractWorkerNumberFromId(confirmation.getWorkerId());

        Worker worker = new Worker(
                confirmation.getWorkerId(),
                agentContext.getAccountId(),
                agentContext.getAgentKey(),
                workersDirectory.resolve(workerFolderName),
                agentClient,
                objectStoreClient,
                delegateAuthenticationHeadersProvider,
                taskTypeRegistry,
                outputSources,
                workers::remove);

        // The worker is added before it starts, so its exit handler's remove finds it even if the
        // thread ends at once.
        workers.add(worker);

        worker.start(confirmation.getFirstInstruction());
    }
}
