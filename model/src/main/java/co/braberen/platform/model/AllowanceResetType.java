package co.braberen.platform.model;

/**
 * When an allowance recurs.
 */
public enum AllowanceResetType {
    NONE,
    /**
     * Recurs every {@code resetInterval} days.
     */
    INTERVAL_DAYS
}
