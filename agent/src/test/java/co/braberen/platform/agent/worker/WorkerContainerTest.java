/*
 * Builds a real WorkerContainer on a temporary workers directory, with bash as the only task type
 * and a mocked AgentClient and object store. Each test starts one worker, "n:1", whose first
 * instruction is a task, and the stubbed scheduler answers decide the path it takes: refused
 * RUNNING, shutdown mid-run, shutdown mid-download or an unknown task type. Long tasks write their
 * pid to a file, so the test can check through ProcessHandle that the process ended. Mockito's
 * timeout verification waits for the statuses the worker reports.
 */
package co.braberen.platform.agent.worker;

import co.braberen.platform.agent.AgentContext;
import co.braberen.platform.agent.DelegateAuthenticationHeadersProvider;
import co.braberen.platform.agent.configuration.AgentConfigurationProperties;
import co.braberen.platform.agent.configuration.Paths;
import co.braberen.platform.agent.configuration.TaskType;
import co.braberen.platform.agent.configuration.TaskTypeRegistry;
import co.braberen.platform.clients.objectstore.DownloadBatch;
import co.braberen.platform.clients.objectstore.DownloadBatchBuilder;
import co.braberen.platform.clients.objectstore.ObjectStoreClient;
import co.braberen.platform.clients.objectstore.TransferDirection;
import co.braberen.platform.clients.scheduler.AgentClient;
import co.braberen.platform.interaction.scheduler.AccessDelegateDetails;
import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskInput;
import co.braberen.platform.model.TaskInputSource;
import co.braberen.platform.model.TaskStatus;
import co.braberen.platform.model.WorkerAction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.RETURNS_SELF;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Workers as the agent starts them, against a scheduler that answers as this test decides.
 */
class WorkerContainerTest {

    @TempDir
    Path dir;

    private final AgentClient agentClient = mock(AgentClient.class);
    private final ObjectStoreClient objectStoreClient = mock(ObjectStoreClient.class);
    private WorkerContainer container;

    @BeforeEach
    void setUp() {
        var context = new AgentContext();
        // Node "n" and agent key "key" are the values every stub and verification below matches.
        context.confirmRegistration(NodeConfirmation.builder()
                .nodeId("n").agentKey("key").accountId("acc").heartbeatInterval(1000).build());
        var paths = new Paths();
        paths.setWorkers(dir);
        var properties = new AgentConfigurationProperties();
        properties.setPaths(paths);
        properties.setTaskTypes(List.of(TaskType.builder().name("bash").run("/bin/bash").build()));
        container = new WorkerContainer(context, agentClient, objectStoreClient,
                new DelegateAuthenticationHeadersProvider(), new TaskTypeRegistry(properties), properties);
        // Answers every task-done report with SHUTDOWN, so a worker stops after one task unless a
        // test stubs a more specific answer.
        when(agentClient.notifyTaskDone(anyString(), anyString(), any(), anyString()))
                .thenReturn(WorkerInstruction.builder().action(WorkerAction.SHUTDOWN).build());
    }

    /**
     * A DO_TASK instruction carrying the task and fixed delegate details.
     */
    private static WorkerInstruction doTask(Task task) {
        return WorkerInstruction.builder()
                .action(WorkerAction.DO_TASK)
                .task(task)
                .delegateDetails(AccessDelegateDetails.builder()
                        .delegateId("d").secret1("a").secret2("b").build())
                .build();
    }

    /**
     * Sets the task id "t" that the stubs expect and starts a single worker whose first
     * instruction is that task.
     */
    private void run(Task task) {
        task.setId("t");
        container.startWorkers(List.of(WorkerConfirmation.builder()
                .workerId("n:1")
                .firstInstruction(doTask(task))
                .build()));
    }

    private long awaitPid(Path pidFile) throws Exception {
        // The shell creates the file before writing to it, so an empty file is waited out as well
        // as a missing one.
        while (!Files.exists(pidFile) || Files.size(pidFile) == 0) {
            Thread.sleep(10);
        }
        return Long.parseLong(Files.readString(pidFile).trim());
    }

    /**
     * Fails with a TimeoutException when the process is still running.
     */
    private static void assertEnds(long pid) throws Exception {
        // An empty handle means the process is already gone, and the check passes at once.
        // Otherwise it waits up to 5 seconds for the exit.
        var process = ProcessHandle.of(pid);
        if (process.isPresent()) {
            process.get().onExit().get(5, TimeUnit.SECONDS);
        }
    }

    private Task longTask(Path pidFile) {
        return Task.builder().name("t").taskType("bash")
                .arguments("-c", "echo $$ > " + pidFile + "; exec sleep 60").buildUnchecked();
    }

    @Test
    void aTaskCancelledWhenItStartsRunningHasItsProcessKilled() throws Exception {
        Path pidFile = dir.resolve("pid");
        // The scheduler refuses RUNNING once the process has written its pid.
        when(agentClient.notifyTaskStatus("n:1", "t", TaskStatus.RUNNING, "key")).thenAnswer(invocation -> {
            // Holding the answer until the pid exists ensures the process is really running when
            // the refusal arrives. Returning false is the refusal.
            awaitPid(pidFile);
            return false;
        });

        run(longTask(pidFile));

        verify(agentClient, timeout(10_000)).notifyTaskDone("n:1", "t", TaskStatus.CANCELLED, "key");
        assertEnds(awaitPid(pidFile));
    }

    @Test
    void aTaskRunningAtShutdownFailsAndHasItsProcessKilledAndTheWorkerStops() throws Exception {
        Path pidFile = dir.resolve("pid");
        // RUNNING is accepted, so the task keeps sleeping until shutdown.
        when(agentClient.notifyTaskStatus("n:1", "t", TaskStatus.RUNNING, "key")).thenReturn(true);
        Task next = Task.builder().name("t2").taskType("bash").arguments("-c", "true").buildUnchecked();
        next.setId("t2");
        // After the failure the scheduler offers task t2. The test checks the worker never begins
        // it because the container is shutting down.
        when(agentClient.notifyTaskDone("n:1", "t", TaskStatus.FAILED, "key")).thenReturn(doTask(next));
        run(longTask(pidFile));
        long pid = awaitPid(pidFile);

        container.shutdownAllWorkers();

        verify(agentClient, timeout(10_000)).notifyTaskDone("n:1", "t", TaskStatus.FAILED, "key");
        assertEnds(pid);
        // Waits until every worker has stopped, so the never check below sees the final state.
        while (container.getRunningWorkerCount() > 0) {
            Thread.sleep(10);
        }
        verify(agentClient, never()).notifyTaskStatus(anyString(), eq("t2"), any(), anyString());
    }

    @Test
    void aTaskInterruptedWhileDownloadingFailsWithoutRunning() {
        DownloadBatch batch = mock(DownloadBatch.class);
        when(batch.getDirection()).thenReturn(TransferDirection.DOWNLOAD);
        // The completion future is never completed, so the worker stays in its download until it
        // is interrupted.
        doReturn(new CompletableFuture<>()).when(batch).whenStatusMatches(any());
        // RETURNS_SELF makes each chained builder call return the mock, up to the stubbed
        // buildIfObjectsFound.
        DownloadBatchBuilder builder = mock(DownloadBatchBuilder.class, RETURNS_SELF);
        when(builder.buildIfObjectsFound()).thenReturn(Optional.of(batch));
        when(objectStoreClient.buildDownloadBatch()).thenReturn(builder);
        when(agentClient.notifyTaskStatus("n:1", "t", TaskStatus.DOWNLOADING, "key")).thenReturn(true);
        Task task = Task.builder().name("t").taskType("bash").arguments("-c", "true").input(TaskInput.builder()
                .source(TaskInputSource.TASK_NAMESPACE).objectNamePattern("in").buildUnchecked()).buildUnchecked();
        task.setFullyQualifiedName("ns/wr/tg/t");
        run(task);
        // Waiting until the batch has started ensures the shutdown lands during the download.
        verify(batch, timeout(10_000)).start();

        container.shutdownAllWorkers();

        verify(agentClient, timeout(10_000)).notifyTaskDone("n:1", "t", TaskStatus.FAILED, "key");
        // No task, including this one, may ever report RUNNING.
        verify(agentClient, never()).notifyTaskStatus(anyString(), anyString(), eq(TaskStatus.RUNNING), anyString());
    }

    @Test
    void aTaskOfAnUnknownTypeFails() {
        // "unknown" is not in the registry, which holds only bash.
        run(Task.builder().name("t").taskType("unknown").arguments("-c", "true").buildUnchecked());

        verify(agentClient, timeout(10_000)).notifyTaskDone("n:1", "t", TaskStatus.FAILED, "key");
        verify(agentClient, never()).notifyTaskStatus(anyString(), anyString(), eq(TaskStatus.RUNNING), anyString());
    }
}
