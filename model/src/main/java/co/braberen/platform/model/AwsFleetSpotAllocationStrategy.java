package co.braberen.platform.model;

/**
 * Specifies the provisioning strategy used by AWS EC2 Fleet to provision spot instances
 */
public enum AwsFleetSpotAllocationStrategy {

    /**
     * Instances are provisioned from instance pools with the lowest price. By only
     * provisioning instances with the lowest price, the probability of the instance pool
     * having sufficient spare capacity is lower, so instances may be lost sooner.
     */
    LOWEST_PRICE,

    /**
     * Instances are spread across all specified instance pools evenly, based on the
     * capacity unit weighting specified.
     */
    DIVERSIFIED,

    /**
     * Instances are provisioned from the instance pools with the highest availability of
     * each instance type.
     */
    CAPACITY_OPTIMIZED,

    /**
     * Same as {@link #CAPACITY_OPTIMIZED} with the addition that instance priority is
     * considered first
     */
    CAPACITY_OPTIMIZED_ORDER_PRIORITIZED

}
