package co.braberen.platform.model;

/**
 * How to rank numeric properties
 */
public enum NumericAttributeRankOrder {
    
    /**
     * Prefer machines with a lower value, e.g. priceHr
     */
    PREFER_LOWER,

    /**
     * Prefer machines with a higher value, e.g. vcpus
     */
    PREFER_HIGHER,
}
