/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.scheduler;

import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.scheduler.WorkRequirementSummary;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskStatus;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;

import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

/**
 * Stand-in for the platform's services: the scheduler's work API (requirements, task groups and
 * tasks).
 */
@RestController
@RequestMapping("/work")
public class WorkController {

    private final WorkState work;

    public WorkController(WorkState work) {
        this.work = work;
    }

    @PostMapping("/requirements")
    public WorkRequirement addRequirement(@RequestBody WorkRequirement requirement) {
        return work.addRequirement(requirement);
    }

    @PutMapping("/requirements")
    public WorkRequirement updateRequirement(@RequestBody WorkRequirement requirement) {
        return work.updateRequirement(requirement);
    }

    @GetMapping("/requirements")
    public List<WorkRequirementSummary> findAllRequirements() {
        return work.findAllRequirements();
    }

    @GetMapping("/requirements/{id}")
    public WorkRequirement getRequirement(@PathVariable String id) {
        return work.getRequirement(id);
    }

    @GetMapping("/namespaces/{namespace}/requirements/{name}")
    public WorkRequirement getRequirement(@PathVariable String namespace, @PathVariable String name) {
        return work.getRequirement(namespace, name);
    }

    @PutMapping("/requirements/{id}/transition/{status}")
    public WorkRequirement transition(@PathVariable String id, @PathVariable WorkRequirementStatus status) {
        return work.transition(id, status);
    }

    @GetMapping(path = "/requirements/{id}/updates", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<String>> requirementUpdates(@PathVariable String id) {
        return work.requirementUpdates(id).map(json -> ServerSentEvent.builder(json).build());
    }

    @PostMapping("/taskGroups/{taskGroupId}/tasks")
    public List<Task> addTasks(@PathVariable String taskGroupId, @RequestBody List<Task> tasks) {
        return work.addTasks(taskGroupId, tasks);
    }

    @PostMapping("/namespaces/{namespace}/requirements/{requirement}/taskGroups/{taskGroup}/tasks")
    public List<Task> addTasks(@PathVariable String namespace, @PathVariable String requirement,
                               @PathVariable String taskGroup, @RequestBody List<Task> tasks) {
        return work.addTasks(namespace, requirement, taskGroup, tasks);
    }

    @GetMapping("/tasks/{id}")
    public Task getTask(@PathVariable String id) {
        return work.getTask(id);
    }

    @PutMapping("/tasks/{id}/cancel")
    public Task cancelTask(@PathVariable String id) {
        return work.cancelTask(id);
    }

    @GetMapping("/tasks")
    public Slice<Task> findTasks(@RequestParam MultiValueMap<String, String> params) {
        Predicate<Task> filter = task -> matches(params, "workRequirementId", work.requirementIdOf(task))
                && matches(params, "taskGroupId", task.getTaskGroupId())
                && matches(params, "name", task.getName())
                && matches(params, "tag", task.getTag())
                && matches(params, "hasInputs", String.valueOf(task.getInputs() != null && !task.getInputs().isEmpty()))
                && matches(params, "hasOutputs", String.valueOf(task.getOutputs() != null && !task.getOutputs().isEmpty()))
                && inRange(params, "startedTime", task.getStartedTime())
                && inRange(params, "finishedTime", task.getFinishedTime())
                && (!params.containsKey("statuses") || params.get("statuses").stream()
                        .map(TaskStatus::valueOf).collect(Collectors.toList()).contains(task.getStatus()));
        int size = params.containsKey("size") ? Integer.parseInt(params.getFirst("size")) : 1000;
        return work.findTasks(filter, WorkState.order(params.getFirst("sortField"), params.getFirst("sortDirection")),
                size, params.getFirst("sliceId"));
    }

    private static boolean matches(MultiValueMap<String, String> params, String name, String value) {
        return !params.containsKey(name) || Objects.equals(params.getFirst(name), value);
    }

    private static boolean inRange(MultiValueMap<String, String> params, String name, Instant value) {
        String min = params.getFirst(name + ".min");
        String max = params.getFirst(name + ".max");
        return (min == null || value != null && !value.isBefore(Instant.parse(min)))
                && (max == null || value != null && !value.isAfter(Instant.parse(max)));
    }
}
