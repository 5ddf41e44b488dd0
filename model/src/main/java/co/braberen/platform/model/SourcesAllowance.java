/*
 * Extends Allowance with five selectors of compute sources: creator template, credential name,
 * instance types, provider and regions. The builder is generated on the constructor, which hands
 * the shared allowance settings to the superclass and then stores the selectors. Its build method
 * is buildUnchecked, and equality includes the Allowance fields because of callSuper = true.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.SourcesAllowanceValidator;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A compute allowance that applies to the compute sources matching all the given properties (at
 * least one is set).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(SourcesAllowanceValidator.class)
public class SourcesAllowance extends Allowance {

    private static final long serialVersionUID = 1L;

    private String sourceCreatedFromId;
    private String credentialName;
    private List<String> instanceTypes;
    private CloudProvider provider;
    private List<String> regions;

    /**
     * The parameters up to monitoredStatuses are those of {@link AccountAllowance}; the rest
     * select the compute sources.
     */
    @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
    public SourcesAllowance(String description,
            Instant effectiveFrom,
            Instant effectiveUntil,
            int allowedHours,
            Integer boostHours,
            AllowanceResetType resetType,
            Integer resetInterval,
            AllowanceLimitEnforcement limitEnforcement,
            Integer hardLimitGraceMinutes,
            @Singular List<InstanceStatus> monitoredStatuses,
            String sourceCreatedFromId,
            String credentialName,
            @Singular List<String> instanceTypes,
            CloudProvider provider,
            @Singular List<String> regions) {
        // The superclass call must come first, and the shared arguments keep the parameter order,
        // so same-typed ones must not be swapped.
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
        this.sourceCreatedFromId = sourceCreatedFromId;
        this.credentialName = credentialName;
        // The builder takes values one at a time through instanceType and region, or in bulk
        // through the plural methods. For example, two region calls give a two-element list in
        // call order.
        this.instanceTypes = instanceTypes;
        this.provider = provider;
        this.regions = regions;
    }

    public static class Builder extends ValidatedBuilder<SourcesAllowance> {
    }

}
