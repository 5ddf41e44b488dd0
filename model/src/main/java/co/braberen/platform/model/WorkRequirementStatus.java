package co.braberen.platform.model;

import lombok.Getter;

/**
 * active is true only for WORKING and STARVED. finished is true for UNFULFILLED, COMPLETED, FAILED
 * and CANCELLED. CANCELLING and HELD are neither, even though workers may still run tasks while
 * the requirement is CANCELLING.
 */
public enum WorkRequirementStatus {

    /**
     * The work requirement has just been created.
     */
    NEW(false, false),

    /**
     * The work requirement is waiting to be fulfilled
     */
    PENDING(false, false),

    /**
     * The work requirement has not been aborted because of low task priority and may be fulfilled
     * at a future time.
     */
    UNFULFILLED(false, true),

    /**
     * The work requirement is currently being completed by workers
     */
    WORKING(true, false),

    /**
     * The work requirement has no remaining tasks and is waiting for the final tasks to be
     * completed
     */
    STARVED(true, false),

    /**
     * The work requirement has been placed on hold.
     *
     * To restart it, set the status back to PENDING.
     */
    HELD(false, false),

    /**
     * All tasks in the work requirement completed successfully
     */
    COMPLETED(false, true),

    /**
     * One or more tasks in the work requirement failed
     */
    FAILED(false, true),

    /**
     * The work requirement has been cancelled, but workers are still running tasks.
     *
     * <p>The work requirement will remain in this state until the final task has completed
     */
    CANCELLING(false, false),

    /**
     * The work requirement has been cancelled, and there are no tasks running or pending.
     */
    CANCELLED(false, true);

    @Getter
    private final boolean active;

    /**
     * Flag for work requirements that have finished, whether by completion, failure or cancellation
     */
    @Getter
    private final boolean finished;

    /**
     * Arguments are (active, finished), so swapping them in a constant silently changes its
     * meaning.
     */
    WorkRequirementStatus(boolean active, boolean finished) {
        this.active = active;
        this.finished = finished;
    }
}
