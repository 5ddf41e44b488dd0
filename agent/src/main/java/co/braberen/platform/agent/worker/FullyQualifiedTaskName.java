/*
 * Splits a task's fully qualified name into namespace, work requirement, task group and task name,
 * rejecting blank names and names with fewer than four slash-separated parts.
 */
package co.braberen.platform.agent.worker;

import co.braberen.platform.model.Task;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
final class FullyQualifiedTaskName {

    private final String namespace;
    private final String workRequirementName;
    private final String taskGroupName;
    private final String taskName;

    FullyQualifiedTaskName(@NonNull Task task) {
        if (StringUtils.isBlank(task.getFullyQualifiedName())) {
            throw new IllegalArgumentException("Task does not have a fully qualified name: "
                    + task.getFullyQualifiedName());
        }

        // The limit of 4 keeps further slashes in the last part, so "a/b/c/d/e" gives taskName
        // "d/e", "a/b/c/" gives an empty taskName, and "a/b/c" is rejected.
        var fqnSplit = task.getFullyQualifiedName().split("/", 4);
        if (fqnSplit.length != 4) {
            throw new IllegalArgumentException("Cannot split fully qualified task name: " + task.getFullyQualifiedName());
        }

        this.namespace = fqnSplit[0];
        this.workRequirementName = fqnSplit[1];
        this.taskGroupName = fqnSplit[2];
        this.taskName = fqnSplit[3];
    }
}
