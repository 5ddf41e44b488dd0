package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The use of a compute requirement template to provision (or test) a compute requirement.
 */
@Data
@Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ComputeRequirementTemplateUsage {

    /**
     * The id of the compute requirement template to use.
     */
    @NotBlank
    private String requirementTemplateId;

    /**
     * The namespace, name and tag of the provisioned compute requirement; the template's when
     * null.
     */
    private String requirementNamespace;

    private String requirementName;

    private String requirementTag;

    /**
     * The number of instances wanted.
     */
    private Integer targetInstanceCount;

    /**
     * Whether the platform replaces instances that are lost, to keep the target count.
     */
    private boolean maintainInstanceCount;

    public static class Builder extends ValidatedBuilder<ComputeRequirementTemplateUsage> {
    }
}
