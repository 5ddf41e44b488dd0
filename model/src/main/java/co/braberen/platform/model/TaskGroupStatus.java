package co.braberen.platform.model;

import lombok.Getter;

/**
 * Constructor flags are started, active, finishing, finished, in that order. Only WORKING and
 * STARVED are active. Finished states are never active or finishing, and UNFULFILLED is finished
 * without having started.
 */
public enum TaskGroupStatus {

    NEW(false, false, false, false),
    PENDING(false, false, false, false),
    READY(false, false, false, false),
    UNFULFILLED(false, false, false, true),
    WAITING(true, false, false, false),
    WORKING(true, true, false, false),
    STARVED(true, true, false, false),
    HELD(true, false, false, false),
    COMPLETED(true, false, false, true),
    FAILING(true, false, true, false),
    FAILED(true, false, false, true),
    CANCELLING(true, false, true, false),
    CANCELLED(true, false, false, true);

    /**
     * Indicates if the task group has started.
     */
    @Getter
    private final boolean started;

    /**
     * Indicates if the task group is active.
     */
    @Getter
    private final boolean active;

    /**
     * Indicates if the task group is finishing.
     */
    @Getter
    private final boolean finishing;

    /**
     * Indicates if the task group has finished.
     */
    @Getter
    private final boolean finished;

    TaskGroupStatus(boolean started, boolean active, boolean finishing, boolean finished) {
        this.started = started;
        this.active = active;
        this.finishing = finishing;
        this.finished = finished;
    }

}
