package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.Task;
import co.braberen.platform.model.WorkerAction;

import java.io.Serializable;
import java.time.Duration;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Encapsulates the requested action of a Worker.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
public class WorkerInstruction implements Serializable {

    /**
     * Fields added later get default values from older streams. Only incompatible changes, such as
     * changing a field's type, warrant raising this, after which peers still on 1 reject new
     * streams.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the type of worker action requested.
     */
    WorkerAction action;

    /**
     * Returns the Task details (for a Task processing request).
     */
    Task task;

    /**
     * Returns the duration to sleep for.
     */
    Duration sleepDuration;

    /**
     * Returns the access delegate details.
     */
    AccessDelegateDetails delegateDetails;

}
