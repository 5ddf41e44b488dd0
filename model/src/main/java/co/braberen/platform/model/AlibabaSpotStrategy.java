package co.braberen.platform.model;

import lombok.Getter;

/**
 * Enumeration of allowed spot strategies for Alibaba instances
 *
 */
public enum AlibabaSpotStrategy {

    /**
     * Each constant carries a fixed code string from getCode, and the code does not follow the
     * constant name.
     */
    NO_SPOT("NoSpot"),
    SPOT_WITH_PRICE_LIMIT("SpotWithPriceLimit"),
    SPOT_AS_PRICE_GO("SpotAsPriceGo");

    @Getter
    private final String code;

    private AlibabaSpotStrategy(String code) {
        this.code = code;
    }
}
