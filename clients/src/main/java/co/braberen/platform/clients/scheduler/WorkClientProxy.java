/*
 * Maps each scheduler operation onto one REST call on a PlatformWebClient rooted at the scheduler
 * URL with a "work" path segment appended. The constructor builds that client once with a retry
 * template and authentication headers, and every method uses the same client with a path relative
 * to that root. Single objects, lists, pages and server-sent-event streams are read with request,
 * requestList, requestSlice and requestStream. findTasks alone builds its URI dynamically, turning
 * a slice reference and a task search into query parameters.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.ParamUtils;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.TaskSearch;
import co.braberen.platform.interaction.scheduler.WorkRequirementSummary;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Flux;

@Slf4j
class WorkClientProxy {

    /**
     * Appended as a path segment to the scheduler base URL, so every path below resolves under
     * base/work.
     */
    private static final String WORK_SERVICE_PATH = "work";

    private final PlatformWebClient webClient;

    WorkClientProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // DefaultUriBuilderFactory adds the segment with its own slash handling, so the base URL
        // may end with or without a slash.
        final String serviceUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(WORK_SERVICE_PATH)
                .build()
                .toString();

        log.debug("Connect to Work service at {}", serviceUrl);

        // The retry template is given this class's logger, and the authentication headers provider
        // is attached to every request made through this client.
        webClient = PlatformWebClient
                .builder(serviceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    WorkRequirement addWorkRequirement(@NonNull WorkRequirement workRequirement) {
        return webClient
                .post("/requirements")
                .withJsonBody(workRequirement)
                .request(WorkRequirement.class);
    }

    /**
     * Unlike get and transition, the path has no id placeholder; the server has to find the
     * requirement from the JSON body.
     */
    WorkRequirement updateWorkRequirement(@NonNull WorkRequirement workRequirement) {
        return webClient
                .put("/requirements")
                .withJsonBody(workRequirement)
                .request(WorkRequirement.class);
    }

    WorkRequirement getWorkRequirement(@NonNull String requirementId) {
        return webClient
                .get("/requirements/{requirementId}", requirementId)
                .request(WorkRequirement.class);
    }

    WorkRequirement getWorkRequirement(@NonNull String namespace, @NonNull String requirementName) {
        return webClient
                .get("/namespaces/{namespace}/requirements/{requirementName}", namespace, requirementName)
                .request(WorkRequirement.class);
    }

    /**
     * nextStatus fills the URI template variable, so the enum's string form becomes a path
     * segment, such as a request to move a requirement to HELD.
     */
    WorkRequirement transitionWorkRequirement(
            @NonNull String requirementId,
            @NonNull WorkRequirementStatus nextStatus) {
        return webClient
                .put("/requirements/{requirementId}/transition/{nextStatus}", requirementId, nextStatus)
                .request(WorkRequirement.class);
    }

    /**
     * Returns a Flux of server-sent events; WorkClientImpl's subscription manager calls this
     * through a method reference for each requirement id it watches.
     */
    Flux<ServerSentEvent<WorkRequirement>> streamWorkRequirementUpdates(@NonNull String workRequirementId) {
        return webClient
                .get("/requirements/{requirementId}/updates", workRequirementId)
                .requestStream(WorkRequirement.class);
    }

    /**
     * Returns summaries for every requirement in one list; this call has no paging or filter
     * parameters.
     */
    List<WorkRequirementSummary> findAllWorkRequirements() {
        return webClient
                .get("/requirements")
                .requestList(WorkRequirementSummary.class);
    }

    List<Task> addTasksToTaskGroup(@NonNull String taskGroupId, @NonNull List<Task> tasks) {
        return webClient
                .post("/taskGroups/{taskGroupId}/tasks", taskGroupId)
                .withJsonBody(tasks)
                .requestList(Task.class);
    }

    /**
     * Same JSON body and response as the id overload, but the group is found by namespace,
     * requirement name and group name.
     */
    List<Task> addTasksToTaskGroup(
            @NonNull String namespace,
            @NonNull String requirementName,
            @NonNull String taskGroupName,
            @NonNull List<Task> tasks) {

        return webClient
                .post("/namespaces/{namespace}/requirements/{requirementName}/taskGroups/{taskGroupName}/tasks",
                        namespace, requirementName, taskGroupName)
                .withJsonBody(tasks)
                .requestList(Task.class);
    }

    Task cancelTask(@NonNull String taskId) {
        return webClient
                .put("/tasks/{taskId}/cancel", taskId)
                .request(Task.class);
    }

    Task getTask(@NonNull String taskId) {
        return webClient
                .get("/tasks/{taskId}", taskId)
                .request(Task.class);
    }

    Slice<Task> findTasks(
            @NonNull TaskSearch taskSearch,
            @NonNull SliceReference sliceReference) {

        // values starts empty and is passed into toUriTemplate, then its contents become the URI
        // variables, so that call fills it in step with the placeholders in uri.
        List<String> values = new ArrayList<>();
        String uri = ParamUtils.toUriTemplate("tasks", values,
                ParamUtils.toQueryParams(sliceReference), toQueryParams(taskSearch));

        // values.toArray() is spread as varargs, so the order of values must match the order of
        // placeholders in the template.
        return webClient
                .get(uri, values.toArray())
                .requestSlice(Task.class);
    }

    /**
     * LinkedMultiValueMap keeps insertion order, so parameters follow the order of the lines
     * below; strings are added only when not blank, other values only when not null, and statuses
     * only when not empty, so an empty TaskSearch adds no filter.
     */
    private static MultiValueMap<String, String> toQueryParams(TaskSearch taskSearch) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        ParamUtils.addIfNotBlank(params, "workRequirementId", taskSearch.getWorkRequirementId());
        ParamUtils.addIfNotBlank(params, "taskGroupId", taskSearch.getTaskGroupId());
        ParamUtils.addIfNotBlank(params, "name", taskSearch.getName());
        ParamUtils.addIfNotBlank(params, "tag", taskSearch.getTag());
        ParamUtils.addIfNotNull(params, "startedTime", taskSearch.getStartedTime());
        ParamUtils.addIfNotNull(params, "finishedTime", taskSearch.getFinishedTime());
        ParamUtils.addIfNotNull(params, "hasInputs", taskSearch.getHasInputs());
        ParamUtils.addIfNotNull(params, "hasOutputs", taskSearch.getHasOutputs());
        // statuses is multi-valued; it goes through addIfNotEmpty rather than the blank or null
        // checks used for single values.
        ParamUtils.addIfNotEmpty(params, "statuses", taskSearch.getStatuses());
        ParamUtils.addIfNotBlank(params, "sortField", taskSearch.getSortField());
        ParamUtils.addIfNotNull(params, "sortDirection", taskSearch.getSortDirection());

        return params;
    }
}
