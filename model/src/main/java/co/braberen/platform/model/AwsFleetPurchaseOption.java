package co.braberen.platform.model;

/**
 * Specifies the purchase option when provisioning instances using an AWS EC2 Fleet request
 */
public enum AwsFleetPurchaseOption {

    /**
     * Use on-demand instances first, falling back to spot if not available
     */
    ON_DEMAND_THEN_SPOT,

    /**
     * Use spot instances, falling back to on-demand if not available
     */
    SPOT_THEN_ON_DEMAND,

    /**
     * Use on-demand instances only.
     */
    ON_DEMAND_ONLY,

    /**
     * Use spot instances only.
     */
    SPOT_ONLY

}
