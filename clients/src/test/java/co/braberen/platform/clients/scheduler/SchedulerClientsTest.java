/*
 * Boots PlatformStubApplication on a random port and drives the real work and worker pool clients
 * against it over HTTP. Each test builds a schema pointing at that port and opens its client in
 * try-with-resources, so the client is closed when the test ends. The work test adds a requirement
 * and listens to its status, then adds, searches, pages, streams and cancels tasks. It holds,
 * restarts and cancels the requirement, and finally checks the listener saw each status change in
 * order. The worker pool test adds a configured pool, refreshes and reads its token, lists and
 * fetches it, then shuts it down and expects the token lookup to fail.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.ClientErrorException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolResponse;
import co.braberen.platform.interaction.scheduler.TaskSearch;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.ConfiguredWorkerPool;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskGroup;
import co.braberen.platform.model.TaskStatus;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolStatus;
import co.braberen.platform.model.WorkerPoolToken;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.retry.support.RetryTemplate;

import stubs.platform.PlatformStubApplication;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.boot.test.context.SpringBootTest.WebEnvironment.RANDOM_PORT;

/**
 * The work and worker pool clients against the stand-in platform server.
 */
@SpringBootTest(classes = PlatformStubApplication.class, webEnvironment = RANDOM_PORT)
class SchedulerClientsTest {

    /**
     * Ignores the logger it is given and returns a plain RetryTemplate for every client.
     */
    static final RetryTemplateFactory RETRY = logger -> new RetryTemplate();
    /**
     * Every request the clients send carries a bearer token of "test".
     */
    static final AuthenticationHeadersProvider AUTH = headers -> headers.setBearerAuth("test");

    /**
     * Injected once the server has started, so schema() reads it when a test runs rather than when
     * the class is built.
     */
    @LocalServerPort
    int port;

    ServicesSchema schema() {
        return ServicesSchema.builder().defaultUrl("http://localhost:" + port).build();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about 10 seconds in all. The last check evaluates
     * the condition again, so a condition that never holds fails the test instead of returning
     * quietly.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    @Test
    void workRequirementLifecycle() throws Exception {
        try (WorkClientImpl client = WorkClientImpl.create(schema(), RETRY, AUTH)) {
            WorkRequirement requirement = client.addWorkRequirement(WorkRequirement.builder()
                    .namespace("test").name("lifecycle")
                    .taskGroup(TaskGroup.builder().name("group").buildUnchecked())
                    .buildUnchecked());
            // A copy-on-write list lets the listener append from its own thread while the test
            // thread reads and streams the list.
            List<WorkRequirementStatus> statuses = new CopyOnWriteArrayList<>();
            client.addWorkRequirementListener(requirement, wr -> statuses.add(wr.getStatus()));
            // Waits for the first report, so the initial WORKING status is recorded before the
            // hold changes it.
            await(() -> !statuses.isEmpty());

            // A name that breaks a query string if it is encoded twice, or not at all.
            String name = "a b&c=1+50%";
            // The first task is added through the TaskGroup object and the next two through
            // namespace, requirement and group names, so both overloads must reach the same group.
            // After this, added holds three tasks: index 0 is the named one and indexes 1 and 2
            // are unnamed.
            List<Task> added = new ArrayList<>(client.addTasksToTaskGroup(requirement.getTaskGroups().get(0),
                    List.of(Task.builder().name(name).taskType("t").buildUnchecked())));
            added.addAll(client.addTasksToTaskGroup("test", "lifecycle", "group", List.of(
                    Task.builder().taskType("t").buildUnchecked(), Task.builder().taskType("t").buildUnchecked())));

            // Only the named task may match, which shows the name came back through the query
            // unchanged.
            assertThat(client.findTasks(TaskSearch.builder().name(name).build()))
                    .extracting(Task::getId).containsExactly(added.get(0).getId());
            TaskSearch ofRequirement = TaskSearch.builder().workRequirementId(requirement.getId()).build();
            // With three tasks and a slice size of 2, the first slice holds two items, and a next
            // slice ID must point at the remaining one.
            Slice<Task> first = client.findTasks(ofRequirement, SliceReference.first(2));
            assertThat(first.getItems()).hasSize(2);
            assertThat(first.getNextSliceId()).isNotNull();
            // Streaming has to follow every slice and yield all three tasks in the order they were
            // added.
            assertThat(client.streamTasks(ofRequirement).map(Task::getId))
                    .containsExactlyElementsOf(added.stream().map(Task::getId).collect(Collectors.toList()));

            assertThat(client.holdWorkRequirement(requirement).getStatus()).isEqualTo(WorkRequirementStatus.HELD);
            client.startWorkRequirement(requirement.getId());
            // The helper's future completes once the requirement reaches WORKING; if it does not
            // within 10 seconds, get throws and the test fails.
            assertThat(client.getWorkRequirementHelper(requirement.getId())
                    .whenRequirementStatusIs(WorkRequirementStatus.WORKING).get(10, SECONDS).getId())
                    .isEqualTo(requirement.getId());

            // Cancels task 1, then reads it back to confirm the server kept the change.
            assertThat(client.cancelTask(added.get(1)).getStatus()).isEqualTo(TaskStatus.CANCELLED);
            assertThat(client.getTask(added.get(1).getId()).getStatus()).isEqualTo(TaskStatus.CANCELLED);
            // Task 1 must be gone from the PENDING search, while task 2, which was left alone,
            // must still appear.
            assertThat(client.findTasks(TaskSearch.builder().statuses(List.of(TaskStatus.PENDING)).build()))
                    .extracting(Task::getId).doesNotContain(added.get(1).getId()).contains(added.get(2).getId());

            client.cancelWorkRequirement(requirement);
            client.getWorkRequirementHelper(requirement)
                    .whenRequirementStatusIs(WorkRequirementStatus.CANCELLED).get(10, SECONDS);
            await(() -> statuses.contains(WorkRequirementStatus.CANCELLED));
            // Collapses runs of equal statuses, since the listener may report the same status more
            // than once. For example, WORKING, WORKING, HELD, WORKING, CANCELLED becomes WORKING,
            // HELD, WORKING, CANCELLED. A plain list is enough here because the stream is
            // sequential.
            List<WorkRequirementStatus> changes = new ArrayList<>();
            statuses.stream().filter(s -> changes.isEmpty() || changes.get(changes.size() - 1) != s)
                    .forEach(changes::add);
            assertThat(changes).containsExactly(WorkRequirementStatus.WORKING, WorkRequirementStatus.HELD,
                    WorkRequirementStatus.WORKING, WorkRequirementStatus.CANCELLED);
            // Looks the requirement up by namespace and name rather than by ID.
            assertThat(client.getWorkRequirement("test", "lifecycle").getStatus())
                    .isEqualTo(WorkRequirementStatus.CANCELLED);
        }
    }

    @Test
    void configuredWorkerPool() throws Exception {
        try (WorkerPoolClientImpl client = WorkerPoolClientImpl.create(schema(), RETRY, AUTH)) {
            // The response carries both the new pool and its first token, which has a one-hour
            // lifetime.
            AddConfiguredWorkerPoolResponse added = client.addConfiguredWorkerPool(AddConfiguredWorkerPoolRequest
                    .builder().name("pool").tokenTtl(Duration.ofHours(1)).build());
            ConfiguredWorkerPool pool = added.getWorkerPool();

            // Refreshing with a two-day lifetime keeps the same secret but moves the expiry past
            // now plus one day, which the one-hour token could not reach.
            WorkerPoolToken refreshed = client.refreshConfiguredWorkerPoolToken(pool, Duration.ofDays(2));
            assertThat(refreshed.getSecret()).isEqualTo(added.getToken().getSecret());
            assertThat(refreshed.getExpiryTime()).isAfter(Instant.now().plus(Duration.ofDays(1)));
            assertThat(client.getConfiguredWorkerPoolToken(pool.getId()).getExpiryTime())
                    .isEqualTo(refreshed.getExpiryTime());

            assertThat(client.findAllWorkerPools()).extracting(WorkerPoolSummary::getId).contains(pool.getId());
            assertThat(client.getWorkerPool(pool).getName()).isEqualTo("pool");

            // Waits for SHUTDOWN, then checks the pool comes back as a ConfiguredWorkerPool and
            // that its token can no longer be fetched.
            client.shutdownWorkerPool(pool);
            WorkerPool shutdown = client.getWorkerPoolHelper(pool.getId())
                    .whenWorkerPoolStatusIs(WorkerPoolStatus.SHUTDOWN).get(10, SECONDS);
            assertThat(shutdown).isInstanceOf(ConfiguredWorkerPool.class);
            assertThatThrownBy(() -> client.getConfiguredWorkerPoolToken(pool))
                    .isInstanceOf(ClientErrorException.class);
        }
    }
}
