package co.braberen.platform.model;

/**
 * Determines the order of the instance overrides to use in fulfilling On-Demand capacity.
 */
public enum AwsFleetOnDemandAllocationStrategy {

    /**
     * Instances are provisioned from instance pools with the lowest price
     */
    LOWEST_PRICE,

    /**
     * Instances are provisioned in the order of the instance overrides, as configured in
     * the {@link AwsFleetComputeSource}
     */
    ORDER_PRIORITIZED,

}
