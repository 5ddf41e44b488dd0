/*
 * Indexes the configured task types by name so a worker can look up the command for a task's type,
 * and lists the supported type names.
 */
package co.braberen.platform.agent.configuration;

import co.braberen.util.CollectionUtils;
import co.braberen.util.StreamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class TaskTypeRegistry {

    private final Map<String, TaskType> taskTypes;

    /**
     * Collectors.toMap throws IllegalStateException when two configured task types share a name,
     * so duplicates stop construction.
     */
    public TaskTypeRegistry(@NonNull AgentConfigurationProperties configurationProperties) {

        // Initialise task types by name
        taskTypes = StreamUtils.streamOfNullable(configurationProperties.getTaskTypes())
                .collect(Collectors.toMap(TaskType::getName, Function.identity()));
    }

    public TaskType getTaskType(@NonNull String taskType) {
        // An unconfigured name throws IllegalArgumentException instead of returning null.
        return CollectionUtils.findInMap(taskTypes, taskType)
                .orElseThrow(() -> new IllegalArgumentException("Task type not configured: " + taskType));
    }

    public List<String> getSupportedTaskTypes() {
        // Returns a new list, so changing it never alters the registry.
        return new ArrayList<>(taskTypes.keySet());
    }
}
