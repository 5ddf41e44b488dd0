package co.braberen.platform.model;

/**
 * The status of a provisioned instance.
 */
public enum InstanceStatus {
    PENDING, RUNNING, STOPPED, TERMINATED
}
