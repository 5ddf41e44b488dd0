package co.braberen.platform.model;

/**
 * The status of a Compute Source.
 */
public enum ComputeSourceStatus {
    NEW,

    INACTIVE,

    ACTIVE,

    UPDATING,

    ERRORED
}
