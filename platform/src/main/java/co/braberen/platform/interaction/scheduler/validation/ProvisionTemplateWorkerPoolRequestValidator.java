/*
 * Rejects a worker pool provisioning request whose compute requirement template usage asks to
 * maintain the instance count, reading the request from getTarget and reporting a violation when
 * the AssertTrue method returns false.
 */
package co.braberen.platform.interaction.scheduler.validation;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.scheduler.ProvisionTemplateWorkerPoolRequest;

import javax.validation.constraints.AssertTrue;

/**
 * Validates {@link ProvisionTemplateWorkerPoolRequest}.
 */
public class ProvisionTemplateWorkerPoolRequestValidator extends CustomValidator<ProvisionTemplateWorkerPoolRequest> {
  @AssertTrue(message = "must not specify maintainInstanceCount=true for worker pool compute requirement")
  private boolean isNotMaintainInstanceCount() {
    ComputeRequirementTemplateUsage templateUsage =
        getTarget().getRequirementTemplateUsage();
    // A null template usage passes, so only an explicit maintainInstanceCount of true fails.
    return templateUsage == null || !templateUsage.isMaintainInstanceCount();
  }
}
