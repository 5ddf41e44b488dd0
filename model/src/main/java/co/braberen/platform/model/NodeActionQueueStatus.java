package co.braberen.platform.model;

/**
 * The state of a node's queue of actions.
 */
public enum NodeActionQueueStatus {
    EMPTY,
    WAITING,
    EXECUTING,
    FAILED
}
