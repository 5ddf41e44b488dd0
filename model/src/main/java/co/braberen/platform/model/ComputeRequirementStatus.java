package co.braberen.platform.model;

/**
 * The status of a Compute Requirement.
 */
public enum ComputeRequirementStatus {
    PENDING, RUNNING, STOPPED, TERMINATED
}
