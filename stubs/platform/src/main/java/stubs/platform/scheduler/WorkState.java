/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.scheduler;

import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.scheduler.AccessDelegateDetails;
import co.braberen.platform.interaction.scheduler.WorkRequirementSummary;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskGroup;
import co.braberen.platform.model.TaskStatus;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;
import co.braberen.platform.model.WorkerAction;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.support.PropertyComparator;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

/**
 * Stand-in for the platform's services: the scheduler's work requirements, task groups and tasks,
 * held in memory. Hands tasks to workers and records their statuses.
 */
@Component
public class WorkState {

    private final Map<String, WorkRequirement> requirements = new LinkedHashMap<>();
    private final Map<String, TaskGroup> taskGroups = new LinkedHashMap<>();
    private final Map<String, String> requirementIdByTaskGroupId = new LinkedHashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final Map<String, Sinks.Many<String>> requirementSinks = new ConcurrentHashMap<>();
    private final ObjectMapper objectMapper;
    private final Duration sleepDuration;

    public WorkState(ObjectMapper objectMapper,
                     @Value("${stubs.platform.scheduler.sleep-millis:1000}") long sleepMillis) {
        this.objectMapper = objectMapper;
        this.sleepDuration = Duration.ofMillis(sleepMillis);
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Orders by the property that sortField names; with no sortField, the order stays.
     */
    static <T> Comparator<T> order(String sortField, String sortDirection) {
        return sortField == null ? (a, b) -> 0
                : new PropertyComparator<>(sortField, false, !"DESCENDING".equals(sortDirection));
    }

    static ResponseStatusException notFound(String what, String id) {
        return new ResponseStatusException(HttpStatus.NOT_FOUND, what + " not found: " + id);
    }

    public synchronized WorkRequirement addRequirement(WorkRequirement requirement) {
        requirement.setId(newId());
        requirement.setStatus(WorkRequirementStatus.WORKING);
        requirements.put(requirement.getId(), requirement);
        addTaskGroups(requirement);
        publish(requirement);
        return requirement;
    }

    private void addTaskGroups(WorkRequirement requirement) {
        for (TaskGroup taskGroup : nullToEmpty(requirement.getTaskGroups())) {
            if (taskGroup.getId() == null) {
                taskGroup.setId(newId());
                taskGroups.put(taskGroup.getId(), taskGroup);
                requirementIdByTaskGroupId.put(taskGroup.getId(), requirement.getId());
            }
        }
    }

    /**
     * The body's id picks the requirement. Its tag is replaced and new task groups are added;
     * status and ids stay the server's.
     */
    public synchronized WorkRequirement updateRequirement(WorkRequirement update) {
        WorkRequirement requirement = getRequirement(update.getId());
        requirement.setTag(update.getTag());
        List<TaskGroup> groups = new ArrayList<>(nullToEmpty(requirement.getTaskGroups()));
        nullToEmpty(update.getTaskGroups()).stream().filter(tg -> tg.getId() == null).forEach(groups::add);
        requirement.setTaskGroups(groups);
        addTaskGroups(requirement);
        publish(requirement);
        return requirement;
    }

    public synchronized WorkRequirement getRequirement(String id) {
        WorkRequirement requirement = requirements.get(id);
        if (requirement == null) {
            throw notFound("Work requirement", id);
        }
        return requirement;
    }

    public synchronized WorkRequirement getRequirement(String namespace, String name) {
        return requirements.values().stream()
                .filter(wr -> namespace.equals(wr.getNamespace()) && name.equals(wr.getName()))
                .findFirst()
                .orElseThrow(() -> notFound("Work requirement", namespace + "/" + name));
    }

    public synchronized List<WorkRequirementSummary> findAllRequirements() {
        return requirements.values().stream()
                .map(wr -> objectMapper.convertValue(wr, WorkRequirementSummary.class))
                .collect(Collectors.toList());
    }

    /**
     * HELD and WORKING switch whether tasks are handed out; CANCELLED cancels every unfinished
     * task, so a running one is refused at its next status update.
     */
    public synchronized WorkRequirement transition(String id, WorkRequirementStatus status) {
        WorkRequirement requirement = getRequirement(id);
        if (requirement.getStatus().isFinished()) {
            throw new ResponseStatusException(HttpStatus.CONFLICT,
                    "Work requirement is already " + requirement.getStatus());
        }
        if (status != WorkRequirementStatus.HELD && status != WorkRequirementStatus.WORKING
                && status != WorkRequirementStatus.CANCELLED) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Cannot transition to " + status);
        }
        requirement.setStatus(status);
        if (status == WorkRequirementStatus.CANCELLED) {
            tasksOf(id).stream()
                    .filter(task -> !task.getStatus().isFinished())
                    .forEach(task -> finish(task, TaskStatus.CANCELLED));
        }
        publish(requirement);
        return requirement;
    }

    public Flux<String> requirementUpdates(String id) {
        getRequirement(id);
        return sink(id).asFlux();
    }

    private Sinks.Many<String> sink(String requirementId) {
        return requirementSinks.computeIfAbsent(requirementId, k -> Sinks.many().replay().latest());
    }

    private void publish(WorkRequirement requirement) {
        try {
            sink(requirement.getId()).emitNext(objectMapper.writeValueAsString(requirement),
                    Sinks.EmitFailureHandler.FAIL_FAST);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public synchronized List<Task> addTasks(String taskGroupId, List<Task> newTasks) {
        TaskGroup taskGroup = taskGroups.get(taskGroupId);
        if (taskGroup == null) {
            throw notFound("Task group", taskGroupId);
        }
        WorkRequirement requirement = requirements.get(requirementIdByTaskGroupId.get(taskGroupId));
        for (Task task : newTasks) {
            task.setId(newId());
            if (task.getName() == null) {
                task.setName("task-" + (tasks.size() + 1));
            }
            task.setTaskGroupId(taskGroupId);
            task.setStatus(TaskStatus.PENDING);
            task.setFullyQualifiedName(String.join("/",
                    requirement.getNamespace(), requirement.getName(), taskGroup.getName(), task.getName()));
            tasks.put(task.getId(), task);
        }
        publish(requirement);
        return newTasks;
    }

    public synchronized List<Task> addTasks(String namespace, String requirementName, String taskGroupName,
                                            List<Task> newTasks) {
        WorkRequirement requirement = getRequirement(namespace, requirementName);
        TaskGroup taskGroup = nullToEmpty(requirement.getTaskGroups()).stream()
                .filter(tg -> taskGroupName.equals(tg.getName()))
                .findFirst()
                .orElseThrow(() -> notFound("Task group", taskGroupName));
        return addTasks(taskGroup.getId(), newTasks);
    }

    public synchronized Task getTask(String id) {
        Task task = tasks.get(id);
        if (task == null) {
            throw notFound("Task", id);
        }
        return task;
    }

    /**
     * A pending task is cancelled at once; a task in progress is refused at its next status
     * update.
     */
    public synchronized Task cancelTask(String id) {
        Task task = getTask(id);
        if (!task.getStatus().isFinished()) {
            finish(task, TaskStatus.CANCELLED);
        }
        return task;
    }

    /**
     * Tasks in the given order, else in the order they were added, from the offset the slice id names.
     */
    public synchronized Slice<Task> findTasks(Predicate<Task> filter, Comparator<Task> order, int size, String sliceId) {
        return slice(tasks.values().stream().filter(filter), order, size, sliceId);
    }

    /**
     * The sorted items from the offset the slice id names; the next slice id is the offset after.
     */
    static <T> Slice<T> slice(Stream<T> items, Comparator<T> order, int size, String sliceId) {
        List<T> matching = items.sorted(order).collect(Collectors.toList());
        int from = sliceId == null ? 0 : Integer.parseInt(sliceId);
        int to = Math.min(matching.size(), from + size);
        return Slice.of(new ArrayList<>(matching.subList(Math.min(from, to), to)),
                to < matching.size() ? String.valueOf(to) : null);
    }

    String requirementIdOf(Task task) {
        return requirementIdByTaskGroupId.get(task.getTaskGroupId());
    }

    /**
     * The next PENDING task of a WORKING requirement whose type the node supports, else SLEEP.
     */
    public synchronized WorkerInstruction nextInstruction(String workerId, Collection<String> taskTypes) {
        for (Task task : tasks.values()) {
            WorkRequirement requirement = requirements.get(requirementIdOf(task));
            if (task.getStatus() == TaskStatus.PENDING
                    && requirement.getStatus() == WorkRequirementStatus.WORKING
                    && taskTypes.contains(task.getTaskType())) {
                task.setStatus(TaskStatus.ALLOCATED);
                task.setWorkerId(workerId);
                task.setStartedTime(Instant.now());
                return WorkerInstruction.builder()
                        .action(WorkerAction.DO_TASK)
                        .task(task)
                        .delegateDetails(AccessDelegateDetails.builder()
                                .delegateId(newId()).secret1(newId()).secret2(newId()).build())
                        .build();
            }
        }
        return WorkerInstruction.builder().action(WorkerAction.SLEEP).sleepDuration(sleepDuration).build();
    }

    /**
     * Returns false (the task is to stop) when the task is unknown or no longer in progress.
     */
    public synchronized boolean updateTaskStatus(String workerId, String taskId, TaskStatus status) {
        Task task = tasks.get(taskId);
        if (task == null || task.getStatus().isFinished() || !workerId.equals(task.getWorkerId())) {
            return false;
        }
        task.setStatus(status);
        return true;
    }

    /**
     * A task cancelled here stays CANCELLED whatever the worker reports.
     */
    public synchronized void taskDone(String workerId, String taskId, TaskStatus status) {
        Task task = tasks.get(taskId);
        if (task != null && workerId.equals(task.getWorkerId()) && !task.getStatus().isFinished()) {
            finish(task, status);
        }
    }

    /**
     * Tasks still in progress on workers that are gone go back to PENDING.
     */
    public synchronized void releaseTasksOf(Collection<String> workerIds) {
        tasks.values().stream()
                .filter(task -> task.getStatus().isInProgress() && workerIds.contains(task.getWorkerId()))
                .forEach(task -> {
                    task.setStatus(TaskStatus.PENDING);
                    task.setWorkerId(null);
                });
    }

    private void finish(Task task, TaskStatus status) {
        task.setStatus(status);
        task.setFinishedTime(Instant.now());
        WorkRequirement requirement = requirements.get(requirementIdOf(task));
        List<Task> requirementTasks = tasksOf(requirement.getId());
        if (requirement.getStatus() == WorkRequirementStatus.WORKING
                && requirementTasks.stream().allMatch(t -> t.getStatus().isFinished())) {
            requirement.setStatus(requirementTasks.stream().anyMatch(t -> t.getStatus() == TaskStatus.FAILED)
                    ? WorkRequirementStatus.FAILED
                    : WorkRequirementStatus.COMPLETED);
        }
        publish(requirement);
    }

    private List<Task> tasksOf(String requirementId) {
        return tasks.values().stream()
                .filter(task -> requirementId.equals(requirementIdOf(task)))
                .collect(Collectors.toList());
    }

    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? List.of() : list;
    }
}
