package co.braberen.platform.model;

import lombok.Getter;

/**
 * Enumeration of allowed instance charge types for Alibaba instances
 *
 */
public enum AlibabaInstanceChargeType {

    /**
     * Each constant carries a fixed code string returned by getCode, and renaming a constant
     * leaves its code unchanged.
     */
    PRE_PAID("PrePaid"),
    POST_PAID("PostPaid");

    @Getter
    private final String code;

    private AlibabaInstanceChargeType(String code) {
        this.code = code;
    }
}
