package co.braberen.platform.model;

/**
 * The exhaustion status of a Compute Source with respect to its limit.
 */
public enum ComputeSourceExhaustionStatus {
    LIMITED,

    LIMITED_AWAITING_TERMINATION,

    TERMINATION
}
