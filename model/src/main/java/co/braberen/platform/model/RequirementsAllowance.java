/*
 * Extends Allowance with four selectors of the compute requirements it covers. Its builder is
 * generated on the constructor rather than on the class, so building passes the shared allowance
 * settings to the superclass and then stores the selectors. The generated build method is
 * buildUnchecked, and no toBuilder is offered.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.RequirementsAllowanceValidator;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A compute allowance that applies to the compute requirements matching all the given
 * properties (at least one is set).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(RequirementsAllowanceValidator.class)
public class RequirementsAllowance extends Allowance {

    private static final long serialVersionUID = 1L;

    /**
     * No field constraint requires any selector. Because of callSuper = true, equality compares
     * these four fields together with the Allowance fields.
     */
    private String requirementCreatedById;
    private String requirementCreatedFromId;
    private String namespace;
    private String tag;

    /**
     * The parameters up to monitoredStatuses are those of {@link AccountAllowance}; the rest
     * select the compute requirements.
     */
    @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
    public RequirementsAllowance(String description,
            Instant effectiveFrom,
            Instant effectiveUntil,
            int allowedHours,
            Integer boostHours,
            AllowanceResetType resetType,
            Integer resetInterval,
            AllowanceLimitEnforcement limitEnforcement,
            Integer hardLimitGraceMinutes,
            @Singular List<InstanceStatus> monitoredStatuses,
            String requirementCreatedById,
            String requirementCreatedFromId,
            String namespace,
            String tag) {
        // Java requires the superclass constructor to run first. Its arguments follow the
        // parameter order, so swapping two same-typed ones such as effectiveFrom and
        // effectiveUntil would still compile. Through @Singular, the builder gains a
        // monitoredStatus adder, and the list it passes is unmodifiable and empty rather than null
        // when nothing was added.
        super(description,
                effectiveFrom,
                effectiveUntil,
                allowedHours,
                boostHours,
                resetType,
                resetInterval,
                limitEnforcement,
                hardLimitGraceMinutes,
                monitoredStatuses);
        this.requirementCreatedById = requirementCreatedById;
        this.requirementCreatedFromId = requirementCreatedFromId;
        this.namespace = namespace;
        this.tag = tag;
    }

    public static class Builder extends ValidatedBuilder<RequirementsAllowance> {
    }

}
