package co.braberen.platform.model;

import lombok.Getter;

/**
 * inProgress is true only from ALLOCATED through UPLOADING, and finished is true only for the last
 * four constants. No constant sets both, and PENDING sets neither.
 */
public enum TaskStatus {

    /**
     * The task is waiting to be allocated to a Worker
     */
    PENDING(false, false),

    /**
     * The task has been allocated to a Worker and is about to be downloaded
     */
    ALLOCATED(true, false),

    /**
     * The inputs specified in the work step are being downloaded to the Worker
     */
    DOWNLOADING(true, false),

    /**
     * The Worker is running the work step
     */
    RUNNING(true, false),

    /**
     * The outputs specified in the work step are being uploaded from the Worker
     */
    UPLOADING(true, false),

    /**
     * The task has completed
     */
    COMPLETED(false, true),

    /**
     * The task was aborted due to either a failed work step or a retrieval failure (for example, because
     * an input file could not be found)
     */
    FAILED(false, true),

    /**
     * The task was cancelled administratively, usually prior to allocation to a Worker
     */
    CANCELLED(false, true),

    /**
     * The task was discarded as unfulfillable, usually because the work requirement it belonged
     * to was cancelled.
     */
    DISCARDED(false, true);

    @Getter
    private final boolean inProgress;

    @Getter
    private final boolean finished;

    /**
     * Arguments are (inProgress, finished), so swapping them in a constant silently changes its
     * meaning.
     */
    TaskStatus(boolean inProgress, boolean finished) {
        this.inProgress = inProgress;
        this.finished = finished;
    }
}
