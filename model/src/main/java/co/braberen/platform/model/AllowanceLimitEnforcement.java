package co.braberen.platform.model;

/**
 * How the limit of an allowance is enforced.
 */
public enum AllowanceLimitEnforcement {
    SOFT, HARD
}
