/*
 * Base type for compute-hour allowances, holding the period, the hour limits, the reset rule and
 * the limit enforcement. Lombok generates the accessors, equals, hashCode and toString. JSON
 * records the concrete class under "type", so subclasses come back as the right type. The
 * protected no-arg constructor serves subclasses and deserialization.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A compute allowance: the worker-compute hours allowed over a period, and how the limit is
 * enforced. The subclasses say what the allowance applies to.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public abstract class Allowance implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ID of the allowance.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    private String description;

    private Instant effectiveFrom;

    private Instant effectiveUntil;

    /**
     * A primitive, so it is 0 when unset, whereas the other numeric limits are nullable Integers.
     */
    private int allowedHours;

    private Integer boostHours;

    private AllowanceResetType resetType;

    /**
     * The interval in days when the reset type is {@link AllowanceResetType#INTERVAL_DAYS}.
     */
    private Integer resetInterval;

    private AllowanceLimitEnforcement limitEnforcement;

    private Integer hardLimitGraceMinutes;

    private List<InstanceStatus> monitoredStatuses;

    /**
     * Sets every field except id, which is system-generated for new entities and stays null here.
     */
    protected Allowance(String description, Instant effectiveFrom, Instant effectiveUntil, int allowedHours,
            Integer boostHours, AllowanceResetType resetType, Integer resetInterval,
            AllowanceLimitEnforcement limitEnforcement, Integer hardLimitGraceMinutes,
            List<InstanceStatus> monitoredStatuses) {
        this.description = description;
        this.effectiveFrom = effectiveFrom;
        this.effectiveUntil = effectiveUntil;
        this.allowedHours = allowedHours;
        this.boostHours = boostHours;
        this.resetType = resetType;
        this.resetInterval = resetInterval;
        this.limitEnforcement = limitEnforcement;
        this.hardLimitGraceMinutes = hardLimitGraceMinutes;
        this.monitoredStatuses = monitoredStatuses;
    }

}
