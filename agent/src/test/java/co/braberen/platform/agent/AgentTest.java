/*
 * Starts a stub platform server in this JVM on a free port and creates a worker pool whose
 * node-registered event asks for two workers. It then launches the agent as a separate JVM with
 * the pool's token, and clients for work, pools and the object store act as the user side. The
 * ordered tests share that one agent: the registration action, a task with input and output
 * transfers, a failing task, a further create-workers action, then stopping the agent, which must
 * unregister its node. Later tests start a second agent that must fail, and an in-process
 * application whose path validation must refuse startup.
 */
package co.braberen.platform.agent;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.objectstore.ObjectStoreClient;
import co.braberen.platform.clients.objectstore.ObjectStoreClientImpl;
import co.braberen.platform.clients.objectstore.TransferBatch;
import co.braberen.platform.clients.objectstore.TransferStatus;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.scheduler.WorkClientImpl;
import co.braberen.platform.clients.scheduler.WorkerPoolClientImpl;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.NodeSearch;
import co.braberen.platform.model.ConfiguredWorkerPoolProperties;
import co.braberen.platform.model.FlattenPath;
import co.braberen.platform.model.NodeActionQueueStatus;
import co.braberen.platform.model.NodeCreateWorkersAction;
import co.braberen.platform.model.NodeEvent;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskGroup;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;
import co.braberen.platform.model.WorkerPoolNodeConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.retry.support.RetryTemplate;

import stubs.platform.PlatformStubApplication;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The agent program started against the stand-in platform server, both started here.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AgentTest {

    /**
     * The factory ignores its logger and returns a RetryTemplate with Spring Retry's default
     * policy.
     */
    private static final RetryTemplateFactory RETRY = logger -> new RetryTemplate();
    /**
     * Adds the same bearer token to the headers of every client request.
     */
    private static final AuthenticationHeadersProvider AUTH = headers -> headers.setBearerAuth("test");

    /**
     * Static, so all tests share one temporary directory for agent logs, agent paths, uploaded
     * inputs and downloaded outputs.
     */
    @TempDir
    static Path dir;

    /**
     * Static because it is set once in start and shared by the ordered tests that follow.
     */
    private static ConfigurableApplicationContext standIn;
    private static Process agent;
    private static WorkClientImpl work;
    private static WorkerPoolClientImpl pools;
    private static ObjectStoreClient objectStore;
    private static String poolId;
    private static String url;

    /**
     * Runs ConsoleApplication in a new JVM using the running Java executable and class path, so
     * the agent is a real process that can be stopped. Its combined output goes to
     * agent-<token>.log in dir, which lets a test read the log of a given start.
     */
    private static Process startAgent(String token, String... more) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ConsoleApplication.class.getName(), "--yda.token=" + token));
        command.addAll(agentArguments(url));
        command.addAll(List.of(more));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(dir.resolve("agent-" + token + ".log").toFile()).start();
    }

    /**
     * Builds the service URL, instance id and a create-workers target of 1. It adds the four path
     * settings, each a subdirectory of dir that createDirectories makes, or reuses if it already
     * exists.
     */
    private static List<String> agentArguments(String url) throws Exception {
        List<String> arguments = new ArrayList<>(List.of("--yda.services-schema.default-url=" + url,
                "--yda.instance-id=test-agent", "--yda.create-workers.target-count=1"));
        for (String name : List.of("home", "data", "workers", "actions")) {
            arguments.add("--yda.paths." + name + "=" + Files.createDirectories(dir.resolve(name)));
        }
        return arguments;
    }

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server pick a free port, read back below from local.server.port. The
        // short heartbeat and sleep times keep agent and scheduler exchanges quick.
        standIn = SpringApplication.run(PlatformStubApplication.class, "--server.port=0",
                "--stubs.platform.scheduler.heartbeat-millis=300", "--stubs.platform.scheduler.sleep-millis=200");
        url = "http://localhost:" + standIn.getEnvironment().getProperty("local.server.port");
        var schema = ServicesSchema.builder().defaultUrl(url).build();
        work = WorkClientImpl.create(schema, RETRY, AUTH);
        pools = WorkerPoolClientImpl.create(schema, RETRY, AUTH);
        objectStore = ObjectStoreClientImpl.create(schema, RETRY, AUTH);
        // Called once here, before complete and outputsOf build any transfer batch.
        objectStore.startTransfers();

        // The NODE_REGISTERED event queues a create-workers action with a total of 2, which the
        // first ordered test checks.
        var pool = pools.addConfiguredWorkerPool(AddConfiguredWorkerPoolRequest.builder().name("agents")
                .properties(ConfiguredWorkerPoolProperties.builder().nodeConfiguration(WorkerPoolNodeConfiguration.builder()
                        .nodeEvent(NodeEvent.NODE_REGISTERED, NodeCreateWorkersAction.builder().totalWorkers(2).build())
                        .build()).build()).build());
        poolId = pool.getWorkerPool().getId();
        // The pool token's secret becomes yda.token and also names the log file.
        agent = startAgent(pool.getToken().getSecret());
        // No test runs until the agent has registered exactly one node in the pool.
        awaitTrue(() -> pools.findNodes(NodeSearch.builder().workerPoolId(poolId).build()).size() == 1);
    }

    @AfterAll
    static void stop() {
        // Null when startAgent failed in start. If the agent already ended, the forced destroy has
        // nothing left to stop.
        if (agent != null) {
            agent.destroyForcibly();
        }
        work.close();
        standIn.close();
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 seconds. The assertion after the loop then
        // turns a timeout into a failure instead of a hang.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    private static void complete(TransferBatch<?> batch) throws Exception {
        // The future is requested before start, so a batch that finishes at once is still
        // observed.
        var finished = batch.whenStatusMatches(TransferStatus::isFinished);
        batch.start();
        finished.get(30, TimeUnit.SECONDS);
        // A finished batch may have ended in another finished status; only COMPLETED passes.
        assertThat(batch.getStatus()).isEqualTo(TransferStatus.COMPLETED);
    }

    /**
     * Downloads the task's stored outputs and returns the folder they land in.
     */
    private static Path outputsOf(String requirement) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("outputs-" + requirement));
        // Matches objects under requirement/tg/t in namespace ns, the names runTask uses, and
        // flattens them to bare file names. When nothing matches, no batch is run and the empty
        // folder is returned, so a file that was not uploaded shows as absent.
        var batch = objectStore.buildDownloadBatch().destinationFolder(folder)
                .flattenFilePaths(FlattenPath.FILE_NAME_ONLY)
                .sourceObjects("ns", requirement + "/tg/t/**").buildIfObjectsFound();
        if (batch.isPresent()) {
            complete(batch.get());
        }
        return folder;
    }

    private static void runTask(String requirement, WorkRequirementStatus expected, Task task) throws Exception {
        var wr = work.addWorkRequirement(WorkRequirement.builder().namespace("ns").name(requirement)
                .taskGroup(TaskGroup.builder().name("tg").buildUnchecked()).buildUnchecked());
        work.addTasksToTaskGroup(wr.getTaskGroups().get(0), List.of(task));
        // The helper's future is taken after the task is added and is waited on for up to 60
        // seconds.
        var done = work.getWorkRequirementHelper(wr).whenRequirementStatusIs(expected);
        assertThat(done.get(60, TimeUnit.SECONDS).getStatus()).isEqualTo(expected);
    }

    @Test
    @Order(0)
    void theActionsOfThePoolsNodeRegisteredEventRunOnTheJoiningNode() throws Exception {
        var node = pools.findNodes(NodeSearch.builder().workerPoolId(poolId).build()).get(0);
        // The agent was started with a target of 1, so a count of 2 together with an empty queue
        // shows the pool's action ran and was reported done.
        awaitTrue(() -> pools.getWorkerPool(poolId).getWorkerSummary().getWorkerCount() == 2
                && pools.getNodeActions(node).getStatus() == NodeActionQueueStatus.EMPTY);
    }

    @Test
    @Order(1)
    void aTaskReadsItsDownloadedInputAndItsOutputIsUploaded() throws Exception {
        Path inputs = Files.createDirectories(dir.resolve("inputs"));
        Files.writeString(inputs.resolve("in.txt"), "hello");
        // Stores in.txt as object inputs/in.txt in namespace ns. orElseThrow fails the test if the
        // file is not found.
        complete(objectStore.buildUploadBatch().namespace("ns").objectNameMapper(name -> "inputs/" + name)
                .sourceFiles(inputs, "in.txt").buildIfFilesFound().orElseThrow());

        // The input is flattened to its file name, so it lands as in.txt in the working directory,
        // where bash upper-cases it into out.txt.
        runTask("wr1", WorkRequirementStatus.COMPLETED, Task.builder().name("t").taskType("bash")
                .arguments("-c", "tr a-z A-Z < in.txt > out.txt")
                .inputFromTaskNamespace("inputs/in.txt", true).flattenInputPaths(FlattenPath.FILE_NAME_ONLY)
                .outputFromWorkerDirectory("out.txt", true).buildUnchecked());

        // "hello" comes back as "HELLO".
        assertThat(Files.readString(outputsOf("wr1").resolve("out.txt"))).isEqualTo("HELLO");
    }

    @Test
    @Order(2)
    void aFailingTaskUploadsOnlyItsUploadOnFailedOutputs() throws Exception {
        // The script writes part.txt, prints "oops" and exits with 3, so the requirement ends
        // FAILED.
        runTask("wr2", WorkRequirementStatus.FAILED, Task.builder().name("t").taskType("bash")
                .arguments("-c", "echo partial > part.txt; echo oops; exit 3")
                .outputFromWorkerDirectory("part.txt").outputFromTaskProcess().buildUnchecked());

        Path outputs = outputsOf("wr2");
        // The task process's printed output is stored as taskoutput.txt and is uploaded even
        // though the task failed.
        assertThat(Files.readString(outputs.resolve("taskoutput.txt"))).isEqualTo("oops\n");
        // part.txt is declared without the flag that the first task's output carries, and it is
        // not uploaded after the failure.
        assertThat(outputs.resolve("part.txt")).doesNotExist();
    }

    @Test
    @Order(3)
    void aCreateWorkersNodeActionStartsMoreWorkers() throws Exception {
        // Asks for a total of 3 while 2 workers run. A count of 3 rather than 5 shows the value is
        // used as the node's target.
        pools.addNodeActions(poolId, NodeCreateWorkersAction.builder().totalWorkers(3).build());

        var node = pools.findNodes(NodeSearch.builder().workerPoolId(poolId).build()).get(0);
        awaitTrue(() -> pools.getWorkerPool(poolId).getWorkerSummary().getWorkerCount() == 3
                && pools.getNodeActions(node).getStatus() == NodeActionQueueStatus.EMPTY);
    }

    @Test
    @Order(4)
    void theNodeIsUnregisteredWhenTheAgentIsStopped() throws Exception {
        // destroy asks the process to terminate normally, which leaves the agent time to
        // unregister, unlike destroyForcibly.
        agent.destroy();

        assertThat(agent.waitFor(30, TimeUnit.SECONDS)).isTrue();
        assertThat(pools.findNodes(NodeSearch.builder().workerPoolId(poolId).build())).isEmpty();
    }

    @Test
    @Order(5)
    void anAgentWhoseScheduleFailsEndsAndLeavesNoNode() throws Exception {
        // An unparsable startup cron must make this agent fail. Its output goes to
        // agent-any-token.log.
        Process failing = startAgent("any-token", "--yda.schedule.enabled=true", "--yda.schedule.startup[0]=not a cron");

        assertThat(failing.waitFor(30, TimeUnit.SECONDS)).isTrue();
        assertThat(failing.exitValue()).isNotZero();
        assertThat(Files.readString(dir.resolve("agent-any-token.log"))).contains("Unable to run agent!");
        // The search has no pool filter, so this also relies on the earlier stop having removed
        // the first agent's node.
        assertThat(pools.findNodes(NodeSearch.builder().build())).isEmpty();
    }

    @Test
    void startupIsRefusedNamingAPathThatDoesNotExist() throws Exception {
        // Nothing is expected to answer on port 1; the failure looked for comes from the path
        // settings.
        List<String> arguments = agentArguments("http://localhost:1");
        // Swaps the created actions directory for one that is never created.
        arguments.removeIf(argument -> argument.startsWith("--yda.paths.actions="));
        arguments.add("--yda.paths.actions=" + dir.resolve("missing"));
        // Runs in this JVM without a web server, so the startup exception can be inspected
        // directly.
        var application = new SpringApplication(ConsoleApplication.class);
        application.setWebApplicationType(WebApplicationType.NONE);

        assertThatThrownBy(() -> application.run(arguments.toArray(String[]::new)))
                .hasStackTraceContaining("paths.actions");
    }
}
