/*
 * Gives callers one scheduler client for work requirements and tasks, where each call either
 * forwards straight to a WorkClientProxy HTTP method or first checks the model object's id with
 * ValidationUtils.checkHasId and then calls the id-based overload. Listener calls share one
 * SubscriptionManager, built with proxy::streamWorkRequirementUpdates so it can open an update
 * stream per requirement id, and close() shuts that manager down. WorkRequirementHelper objects
 * are handed this instance so they can register listeners and refetch state.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SubscriptionManager;
import co.braberen.platform.clients.utils.ValidationUtils;
import co.braberen.platform.interaction.pagination.PaginationUtils;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.TaskSearch;
import co.braberen.platform.interaction.scheduler.WorkRequirementSummary;
import co.braberen.platform.model.RetryProperties;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskGroup;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

public class WorkClientImpl
        implements WorkClient, AutoCloseable {

    private final WorkClientProxy proxy;
    /**
     * Shared by the add/remove listener methods and close(); it is built once in the constructor
     * from the proxy's stream method and the schema's retry properties.
     */
    private final SubscriptionManager<WorkRequirement> requirementSubscriptions;

    /**
     * Package-private, so outside code goes through create(), which builds the proxy from a
     * services schema.
     */
    WorkClientImpl(
            @NonNull WorkClientProxy proxy,
            @NonNull RetryProperties retryProperties) {

        this.proxy = proxy;
        this.requirementSubscriptions = new SubscriptionManager<>(
                proxy::streamWorkRequirementUpdates, retryProperties);
    }

    public static WorkClientImpl create(
            @NonNull ServicesSchema servicesSchema,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // getOrDefaultUrl yields an Optional; when it is empty, ServicesSchemaMissingUrlException
        // naming schedulerServiceUrl is thrown and no proxy is built.
        final String schedulerServiceUrl = ServicesSchemaConfigurationProperties
                .getOrDefaultUrl(servicesSchema, ServicesSchema::getSchedulerServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("schedulerServiceUrl"));

        final WorkClientProxy proxy = new WorkClientProxy(
                schedulerServiceUrl, retryTemplateFactory, authenticationHeadersProvider);
        // Two retry settings apply: the retry template factory configures the proxy's HTTP calls,
        // while servicesSchema.getRetry() configures the subscription manager.
        return new WorkClientImpl(proxy, servicesSchema.getRetry());
    }

    @Override
    public WorkRequirement addWorkRequirement(@NonNull WorkRequirement workRequirement) {
        return proxy.addWorkRequirement(workRequirement);
    }

    @Override
    public WorkRequirement updateWorkRequirement(@NonNull WorkRequirement workRequirement) {
        // The proxy PUTs to /requirements with no id in the path, so the id carried in the body is
        // the only thing that identifies the requirement.
        ValidationUtils.checkHasId(workRequirement);

        return proxy.updateWorkRequirement(workRequirement);
    }

    @Override
    public WorkRequirement getWorkRequirement(@NonNull WorkRequirement workRequirement) {
        ValidationUtils.checkHasId(workRequirement);

        // Only the id of the passed object is used, and the server's current copy is returned, not
        // the argument.
        return getWorkRequirement(workRequirement.getId());
    }

    @Override
    public WorkRequirement getWorkRequirement(@NonNull String workRequirementId) {
        return proxy.getWorkRequirement(workRequirementId);
    }

    @Override
    public WorkRequirement getWorkRequirement(@NonNull String namespace, @NonNull String workRequirementName) {
        return proxy.getWorkRequirement(namespace, workRequirementName);
    }

    @Override
    public WorkRequirement holdWorkRequirement(@NonNull WorkRequirement workRequirement) {
        ValidationUtils.checkHasId(workRequirement);

        return holdWorkRequirement(workRequirement.getId());
    }

    @Override
    public WorkRequirement holdWorkRequirement(@NonNull String workRequirementId) {
        // Hold, start and cancel all use one transition endpoint and differ only in the target
        // status: HELD, WORKING or CANCELLED.
        return proxy.transitionWorkRequirement(workRequirementId, WorkRequirementStatus.HELD);
    }

    @Override
    public WorkRequirement startWorkRequirement(@NonNull WorkRequirement workRequirement) {
        ValidationUtils.checkHasId(workRequirement);

        return startWorkRequirement(workRequirement.getId());
    }

    @Override
    public WorkRequirement startWorkRequirement(@NonNull String workRequirementId) {
        return proxy.transitionWorkRequirement(workRequirementId, WorkRequirementStatus.WORKING);
    }

    @Override
    public WorkRequirement cancelWorkRequirement(@NonNull WorkRequirement workRequirement) {
        ValidationUtils.checkHasId(workRequirement);

        return cancelWorkRequirement(workRequirement.getId());
    }

    @Override
    public WorkRequirement cancelWorkRequirement(@NonNull String workRequirementId) {
        return proxy.transitionWorkRequirement(workRequirementId, WorkRequirementStatus.CANCELLED);
    }

    @Override
    public void addWorkRequirementListener(
            @NonNull WorkRequirement workRequirement,
            @NonNull SubscriptionEventListener<WorkRequirement> listener) {

        ValidationUtils.checkHasId(workRequirement);

        // Like the other object overloads, this checks the id and then delegates to the id
        // overload, so both paths register the same way.
        addWorkRequirementListener(workRequirement.getId(), listener);
    }

    @Override
    public void addWorkRequirementListener(
            @NonNull String workRequirementId,
            @NonNull SubscriptionEventListener<WorkRequirement> listener) {

        // Listeners are keyed by requirement id in the subscription manager, which uses the
        // proxy's stream method for that id.
        requirementSubscriptions.addListener(workRequirementId, listener);
    }

    @Override
    public void removeWorkRequirementListener(
            @NonNull SubscriptionEventListener<WorkRequirement> listener) {

        // Removal takes only the listener, with no id, so one listener object is enough to
        // unregister it.
        requirementSubscriptions.removeListener(listener);
    }

    @Override
    public WorkRequirementHelper getWorkRequirementHelper(@NonNull WorkRequirement workRequirement) {
        ValidationUtils.checkHasId(workRequirement);

        // The helper starts from the caller's object without a refetch, while the id overload
        // below costs one extra GET to load the requirement.
        return new WorkRequirementHelper(workRequirement, this);
    }

    @Override
    public WorkRequirementHelper getWorkRequirementHelper(@NonNull String workRequirementId) {
        WorkRequirement workRequirement = getWorkRequirement(workRequirementId);
        return new WorkRequirementHelper(workRequirement, this);
    }

    @Override
    public List<WorkRequirementSummary> findAllWorkRequirements() {
        return proxy.findAllWorkRequirements();
    }

    @Override
    public List<Task> addTasksToTaskGroup(@NonNull TaskGroup taskGroup, @NonNull List<Task> tasks) {
        ValidationUtils.checkHasId(taskGroup);

        // The task group's id is checked, then the call goes to the id-based overload, which posts
        // the tasks to that group.
        return addTasksToTaskGroup(taskGroup.getId(), tasks);
    }

    @Override
    public List<Task> addTasksToTaskGroup(@NonNull String taskGroupId, @NonNull List<Task> tasks) {
        return proxy.addTasksToTaskGroup(taskGroupId, tasks);
    }

    @Override
    public List<Task> addTasksToTaskGroup(
            @NonNull String namespace,
            @NonNull String workRequirementName,
            @NonNull String taskGroupName,
            @NonNull List<Task> tasks) {

        // Addresses the group by namespace, requirement name and group name instead of by id,
        // through a separate endpoint.
        return proxy.addTasksToTaskGroup(namespace, workRequirementName, taskGroupName, tasks);
    }

    @Override
    public Task getTask(@NonNull Task task) {
        ValidationUtils.checkHasId(task);

        return getTask(task.getId());
    }

    @Override
    public Task getTask(String taskId) {
        return proxy.getTask(taskId);
    }

    @Override
    public Task cancelTask(@NonNull Task task) {
        ValidationUtils.checkHasId(task);

        return cancelTask(task.getId());
    }

    @Override
    public Task cancelTask(@NonNull String taskId) {
        return proxy.cancelTask(taskId);
    }

    @Override
    public List<Task> findTasks(@NonNull TaskSearch search) {
        // Drains the whole paged stream into a list, so every page of matching tasks is fetched
        // before this returns.
        return streamTasks(search).collect(Collectors.toList());
    }

    @Override
    public Stream<Task> streamTasks(@NonNull TaskSearch search) {
        // PaginationUtils.stream is given a function from slice reference to slice; each page it
        // needs comes from the slice-based findTasks overload below, with the same search.
        return PaginationUtils.stream(sr -> findTasks(search, sr));
    }

    @Override
    public Slice<Task> findTasks(@NonNull TaskSearch search, @NonNull SliceReference sliceReference) {
        return proxy.findTasks(search, sliceReference);
    }

    @Override
    public void close() {
        // Only the subscription manager is closed; the proxy holds no resource that this method
        // releases.
        requirementSubscriptions.close();
    }
}
