package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.TaskSearch;
import co.braberen.platform.interaction.scheduler.WorkRequirementSummary;
import co.braberen.platform.model.Task;
import co.braberen.platform.model.TaskGroup;
import co.braberen.platform.model.WorkRequirement;

import java.util.List;
import java.util.stream.Stream;

/**
 * API interface for managing {@link WorkRequirement}s and their tasks.
 */
public interface WorkClient {

    /**
     * Add a new {@link WorkRequirement}.
     */
    WorkRequirement addWorkRequirement(WorkRequirement workRequirement);

    /**
     * Update a {@link WorkRequirement}, identified by its id.
     */
    WorkRequirement updateWorkRequirement(WorkRequirement workRequirement);

    /**
     * Get the latest state of a {@link WorkRequirement}.
     */
    WorkRequirement getWorkRequirement(WorkRequirement workRequirement);

    /**
     * Get a {@link WorkRequirement} by id.
     */
    WorkRequirement getWorkRequirement(String workRequirementId);

    /**
     * Get a {@link WorkRequirement} by namespace and name.
     */
    WorkRequirement getWorkRequirement(String namespace, String workRequirementName);

    /**
     * Put a {@link WorkRequirement} on hold.
     */
    WorkRequirement holdWorkRequirement(WorkRequirement workRequirement);

    /**
     * Put a {@link WorkRequirement} on hold.
     */
    WorkRequirement holdWorkRequirement(String workRequirementId);

    /**
     * Start (or restart) a {@link WorkRequirement}.
     */
    WorkRequirement startWorkRequirement(WorkRequirement workRequirement);

    /**
     * Start (or restart) a {@link WorkRequirement}.
     */
    WorkRequirement startWorkRequirement(String workRequirementId);

    /**
     * Cancel a {@link WorkRequirement}.
     */
    WorkRequirement cancelWorkRequirement(WorkRequirement workRequirement);

    /**
     * Cancel a {@link WorkRequirement}.
     */
    WorkRequirement cancelWorkRequirement(String workRequirementId);

    /**
     * Add a {@link SubscriptionEventListener} to receive updates of a {@link WorkRequirement}.
     */
    void addWorkRequirementListener(WorkRequirement workRequirement,
                                    SubscriptionEventListener<WorkRequirement> listener);

    /**
     * Add a {@link SubscriptionEventListener} to receive updates of a {@link WorkRequirement}.
     */
    void addWorkRequirementListener(String workRequirementId,
                                    SubscriptionEventListener<WorkRequirement> listener);

    /**
     * Remove a {@link SubscriptionEventListener} from every requirement it listens to.
     */
    void removeWorkRequirementListener(SubscriptionEventListener<WorkRequirement> listener);

    /**
     * Get a helper for waiting on states of a {@link WorkRequirement}.
     */
    WorkRequirementHelper getWorkRequirementHelper(WorkRequirement workRequirement);

    /**
     * Get a helper for waiting on states of a {@link WorkRequirement}.
     */
    WorkRequirementHelper getWorkRequirementHelper(String workRequirementId);

    /**
     * Find all {@link WorkRequirement}s.
     */
    List<WorkRequirementSummary> findAllWorkRequirements();

    /**
     * Add tasks to a {@link TaskGroup}.
     */
    List<Task> addTasksToTaskGroup(TaskGroup taskGroup, List<Task> tasks);

    /**
     * Add tasks to a {@link TaskGroup}, identified by id.
     */
    List<Task> addTasksToTaskGroup(String taskGroupId, List<Task> tasks);

    /**
     * Add tasks to a {@link TaskGroup}, identified by namespace and names.
     */
    List<Task> addTasksToTaskGroup(String namespace,
                                   String workRequirementName,
                                   String taskGroupName,
                                   List<Task> tasks);

    /**
     * Get the latest state of a {@link Task}.
     */
    Task getTask(Task task);

    /**
     * Get a {@link Task} by id.
     */
    Task getTask(String taskId);

    /**
     * Cancel a {@link Task}.
     */
    Task cancelTask(Task task);

    /**
     * Cancel a {@link Task}.
     */
    Task cancelTask(String taskId);

    /**
     * Find every {@link Task} that matches the search.
     */
    List<Task> findTasks(TaskSearch search);

    /**
     * Stream every {@link Task} that matches the search, loading one slice at a time.
     */
    Stream<Task> streamTasks(TaskSearch search);

    /**
     * Find one slice of the {@link Task}s that match the search.
     */
    Slice<Task> findTasks(TaskSearch search, SliceReference sliceReference);
}
