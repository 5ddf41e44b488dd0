package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.BestComputeSourceReport;
import co.braberen.platform.model.ComputeRequirement;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of testing a {@link ComputeRequirementTemplateUsage}: what would be provisioned,
 * without provisioning it.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ComputeRequirementTemplateTestResult {

    /**
     * The compute requirement that would be provisioned.
     */
    private ComputeRequirement computeRequirement;

    /**
     * The report of the choice of compute sources.
     */
    private BestComputeSourceReport report;
}
