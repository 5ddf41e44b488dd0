package co.braberen.platform.agent.worker;

import co.braberen.platform.agent.DelegateAuthenticationHeadersProvider;
import co.braberen.platform.agent.ProcessUtils;
import co.braberen.platform.agent.configuration.TaskTypeRegistry;
import co.braberen.platform.clients.objectstore.ObjectStoreClient;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskStatus;
import co.braberen.platform.model.WorkerAction;
import co.braberen.util.CollectionUtils;
import co.braberen.util.FunctionUtils;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

@Slf4j
class Worker {

    private static final String THREAD_NAME_PREFIX = "worker-";

    /**
     * Only exit code 0 counts as success. PROCESS_FAILED is used when no run command is set.
     */
    private static final int PROCESS_SUCCEEDED = 0;
    private static final int PROCESS_FAILED = -1;

    @Getter
    private final String id;
    private final String accountId;
    private final String agentKey;
    private final WorkerFileTransferer fileHelper;
    private final AgentClient agentClient;
    private final DelegateAuthenticationHeadersProvider delegateAuthenticationHeadersProvider;
    private final TaskTypeRegistry taskTypeRegistry;
    private final Consumer<Worker> exitHandler;
    /**
     * Set once by start. isRunning and shutdown need start to have been called first.
     */
    private Thread thread;

    Worker(@NonNull String id,
           @NonNull String accountId,
           @NonNull String agentKey,
           @NonNull Path workingDirectory,
           @NonNull AgentClient agentClient,
           @NonNull ObjectStoreClient objectStoreClient,
           @NonNull DelegateAuthenticationHeadersProvider delegateAuthenticationHeadersProvider,
           @NonNull TaskTypeRegistry taskTypeRegistry,
           @NonNull Map<String, Path> outputSources,
           @NonNull Consumer<Worker> exitHandler) {
        this.id = id;
        this.agentKey = agentKey;
        this.accountId = accountId;
        this.fileHelper = new WorkerFileTransferer(id, accountId, workingDirectory, objectStoreClient, outputSources);
        this.agentClient = agentClient;
        this.delegateAuthenticationHeadersProvider = delegateAuthenticationHeadersProvider;
        this.taskTypeRegistry = taskTypeRegistry;
        this.exitHandler = exitHandler;
    }

    boolean isRunning() {
        return thread.isAlive();
    }

    /**
     * A worker can be started only once.
     */
    void start(WorkerInstruction firstInstruction) {
        if (thread != null) {
            throw new IllegalStateException("Worker has already been started");
        }

        // Creates the working directory before the thread starts, so the first task can use it.
        fileHelper.createWorkingDirectory();

        log.debug("|{}| Worker started with first instruction (instruction: {}) {{}}",
                accountId, firstInstruction.getAction(), id);

        // Start the worker thread
        startThread(firstInstruction);
    }

    /**
     * Called by Worker Container to prematurely terminate worker - agent is shutting down
     */
    void shutdown() {
        log.debug("|{}| Worker shutdown by agent {{}}", accountId, id);
        // Interrupting a sleep makes sleep return null, which ends the loop. Interrupting a
        // running process or a transfer ends its wait, the task is marked FAILED and reported, and
        // the loop then ends.
        thread.interrupt();
    }

    private void startThread(WorkerInstruction firstInstruction) {
        thread = new Thread(() -> {
            try {
                run(firstInstruction);
            } finally {
                // Runs whether run returns or throws. WorkerContainer passes a handler that
                // removes this worker from its collection.
                FunctionUtils.executeQuietly(() -> this.exitHandler.accept(this));
            }
        });
        // For example, "worker-" followed by the number taken from the worker id.
        thread.setName(THREAD_NAME_PREFIX.concat(WorkerUtils.extractWorkerNumberFromId(id)));
        // This handler only logs. The exit handler has already run in the finally block above.
        thread.setUncaughtExceptionHandler(this::uncaughtExceptionHandler);
        thread.start();
    }

    private void uncaughtExceptionHandler(Thread thread, Throwable ex) {
        log.error("Worker thread failed: {} {worker={}}", ex.getMessage(), id);
    }

    /**
     * Returns the exit code. Returns empty when the scheduler cancels the task after the process
     * starts. Returns PROCESS_FAILED when the command is blank.
     */
    private Optional<Integer> executeProcess(Task task, String command) {
        if (StringUtils.isNotBlank(command)) {
            Process process = null;
            try {
                log.debug("|{}| Execute command '{}' {{}}", accountId, command, id);

                process = ProcessUtils.start(
                        command,
                        fileHelper.getWorkingDirectory(),
                        fileHelper.getTaskOutputFile(),
                        task.getArguments(),
                        task.getEnvironment()
                );

                // RUNNING is reported only once the process exists. If the scheduler refuses it,
                // the process is killed and waited for. The status is then already CANCELLED.
                if (!tryUpdateTaskStatus(task, TaskStatus.RUNNING)) {
                    process.destroyForcibly().waitFor();
                    return Optional.empty();
                }

                int exitCode = process.waitFor();
                return Optional.of(exitCode);

            } catch (Exception exAny) {
                // Any failure here, including an interrupted wait, reaches doTask's catch block,
                // which marks the task FAILED. The process must not outlive it, and an interrupt
                // stays set so that the worker stops.
                if (process != null) {
                    process.destroyForcibly();
                }
                if (exAny instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                throw new WorkerException("Unable to execute process: " + command, exAny);
            }
        }
        log.error("[{}]: Task command not specified!", id);
        return Optional.of(PROCESS_FAILED);
    }

    /**
     * Returns the scheduler's answer. If the answer is false, the task status becomes CANCELLED
     * and replaces any earlier status.
     */
    private boolean tryUpdateTaskStatus(Task task, TaskStatus taskStatus) {
        log.trace("|{}| Updating task status (status: {}) {task={}, worker={}}",
                accountId, taskStatus, task.getId(), id);

        // Reports task status. If the response is false, subsequent processing stops and the task status will not be
        // updated.
        boolean continueTask = agentClient.notifyTaskStatus(id, task.getId(), taskStatus, agentKey);

        // Mark the task as cancelled. This will also halt processing as any processing handler can
        // check the task status.
        if (!continueTask) {
            task.setStatus(TaskStatus.CANCELLED);
            log.info("|{}| Received task cancellation response whilst updating status {task={}, worker={}}",
                    accountId, task.getId(), id);
        }
        return continueTask;
    }

    /**
     * Notifies scheduler that the provide task is done.
     * Logs provided task status before communicating with the scheduler.
     * Notifies with the status stored in the task object.
     *
     * @param task Task that is done
     * @return Worker instruction from the scheduler
     */
    private WorkerInstruction notifyTaskDone(Task task) {
        log.info("|{}| Task {} {task={}, worker={}}", accountId, task.getStatus(), task.getId(), id);
        log.trace("|{}| Notifying task done for next instruction {{}}", accountId, id);
        // The scheduler's reply to this call is the worker's next instruction.
        return agentClient.notifyTaskDone(id, task.getId(), task.getStatus(), agentKey);
    }

    private void doFinalUpload(Task task) {

        try {

            // If uploading fails the task has failed.
            // Note: uploading will be attempted despite a failed status result - there may be valuable outputs that
            // have been written while the task has been in a failed state.
            if (tryUpdateTaskStatus(task, TaskStatus.UPLOADING)) {
                // If the UPLOADING update is refused, the task becomes CANCELLED and nothing is
                // uploaded.
                fileHelper.uploadOutputs(task);
            }

        } catch (Exception ex) {
            // An upload failure replaces even a COMPLETED status.
            task.setStatus(TaskStatus.FAILED);
            log.error("|{}| Unable to upload task outputs: {} {task={}, worker={}}",
                    accountId, ex.getMessage(), task.getId(), id, ex);
        }
    }

    /**
     * Execute commands to carry out provided task.
     * Commands executed depends on the task type provided.
     * Applies the exit code of the task depending on the task type commands.
     * Uploads output files even in the case where the task has already been FAILED.
     *
     * @param task Task to be executed
     * @return Worker instruction for the next step
     */
    private WorkerInstruction doTask(Task task) {
        log.info("|{}| Doing task {task={}, worker={}}", accountId, task.getId(), id);

        try {
            // An unknown task type throws here, and the catch below marks the task FAILED.
            var taskType = taskTypeRegistry.getTaskType(task.getTaskType());

            // Download any inputs from the object store
            if (!CollectionUtils.isNullOrEmpty(task.getInputs())) {
                if (!tryUpdateTaskStatus(task, TaskStatus.DOWNLOADING)) {
                    // notifyTaskDone runs before the finally block, so the scheduler gets
                    // CANCELLED before the cleanup step. A cancelled task uploads nothing.
                    return notifyTaskDone(task);
                }
                fileHelper.downloadInputs(task);
            }

            // Write the task data file
            fileHelper.writeTaskDataFile(task.getTaskData());

            // Execute process and apply the resultant exit code to task
            executeProcess(task, taskType.getRun())
                    .ifPresent(exitCode ->
                            task.setStatus(exitCode==PROCESS_SUCCEEDED ?
                                    TaskStatus.COMPLETED :
                                    TaskStatus.FAILED)
                    );

        } catch (Exception ex) {
            // Covers failures of the task type lookup, the download, the data file write and the
            // process execution.
            task.setStatus(TaskStatus.FAILED);
            log.error("|{}| Unable to do task: {} {task={}, worker={}}",
                    accountId, ex.getMessage(), task.getId(), id, ex);

        } finally {
            // Upload outputs unless the task was cancelled; a failed upload marks the task as FAILED.
            if (task.getStatus() != TaskStatus.CANCELLED && !CollectionUtils.isNullOrEmpty(task.getOutputs())) {
                doFinalUpload(task);
            }

            // Runs after any upload, whatever the task outcome or exception.
            fileHelper.cleanWorkingDirectory();
        }

        // Every path above must leave a finished status: COMPLETED, FAILED or CANCELLED. This is
        // checked only when assertions are enabled.
        assert task.getStatus().isFinished();

        // Report the task status and get the next instruction. An interrupt is held back while
        // the task is reported, then set again so that the run loop ends.
        boolean interrupted = Thread.interrupted();
        var nextInstruction = notifyTaskDone(task);
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return nextInstruction;
    }

    /**
     * Method called when worker is to sleep for given duration.
     * Sets the current thread to sleep for the given duration and returns the
     * worker instruction provided after sleep duration.
     *
     * @param duration Duration to sleep for
     * @return Worker instruction after sleeping for the specified duration, or null if interrupted
     */
    private WorkerInstruction sleep(Duration duration) {
        log.trace("|{}| Sleeping for {} {{}}", accountId, duration, id);
        try {
            Thread.sleep(duration.toMillis());
            log.trace("|{}| Notifying awake for next instruction {{}}", accountId, id);
            return agentClient.notifyAwake(id, agentKey);
        } catch (InterruptedException exInterrupted) {
            log.info("|{}| Interrupted whilst sleeping {{}}", accountId, id);
            // Catching the exception clears the interrupt flag. Returning null ends the run loop.
            return null;
        }
    }

    private void run(WorkerInstruction firstInstruction) {

        var instruction = firstInstruction;

        // A null instruction comes from an interrupted sleep.
        while (instruction != null && instruction.getAction() != WorkerAction.SHUTDOWN
                && !Thread.currentThread().isInterrupted()) {
            switch (instruction.getAction()) {
                case DO_TASK:
                    // The delegate scope is closed after doTask, even if it throws.
                    try (var ignored = delegateAuthenticationHeadersProvider.createAccessDelegateScope(instruction.getDelegateDetails())) {
                        instruction = doTask(instruction.getTask());
                    }
                    break;
                case SLEEP:
                    instruction = sleep(instruction.getSleepDuration());
                    break;
                default:
                    break;
            }

            if (instruction != null) {
                log.trace("|{}| Received instruction to {} {{}}", accountId, instruction.getAction(), id);
            }
        }

        // Loop ends when:
        // 1. SHUTDOWN instruction received
        // 2. null returned (e.g. interrupted whilst sleeping)
        // 3. interrupted whilst doing a task, once the task is reported

        log.info("|{}| Shutting down {{}}", accountId, id);
    }
}
