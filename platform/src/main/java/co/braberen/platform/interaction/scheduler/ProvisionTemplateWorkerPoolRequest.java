/*
 * The field constraints check each part on its own, and the class-level
 * ProvisionTemplateWorkerPoolRequestValidator checks the request as a whole. The method Lombok
 * generates is buildUnchecked, which runs neither check.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.scheduler.validation.ProvisionTemplateWorkerPoolRequestValidator;
import co.braberen.platform.model.ProvisionedWorkerPoolProperties;
import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Provisions a worker pool from a compute requirement template.
 */
@Data
@Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ValidatedBy(ProvisionTemplateWorkerPoolRequestValidator.class)
public class ProvisionTemplateWorkerPoolRequest {

    /**
     * Required, and cascaded, so the usage's own constraints, such as its non-blank template id,
     * are checked as well.
     */
    @NotNull
    @Valid
    private ComputeRequirementTemplateUsage requirementTemplateUsage;

    /**
     * May be null.
     */
    @Valid
    private ProvisionedWorkerPoolProperties provisionedProperties;

    /**
     * Callers should build through this ValidatedBuilder subclass instead of calling
     * buildUnchecked.
     */
    public static class Builder extends ValidatedBuilder<ProvisionTemplateWorkerPoolRequest> {
    }
}
