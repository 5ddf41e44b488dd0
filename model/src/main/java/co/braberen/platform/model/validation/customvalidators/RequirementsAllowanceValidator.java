/*
 * Validator whose @AssertTrue check requires a requirements allowance to set at least one of its
 * four string filters. Each filter counts only when it is not blank, so whitespace-only values
 * fail just as null does.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.RequirementsAllowance;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class RequirementsAllowanceValidator extends CustomValidator<RequirementsAllowance> {

    @AssertTrue(message = "must specify at least one of " +
            "requirementCreatedById, requirementCreatedFromId, namespace, tag")
    private boolean isAtLeastOnePropertySpecified() {
        return StringUtils.isNotBlank(getTarget().getRequirementCreatedById())
                || StringUtils.isNotBlank(getTarget().getRequirementCreatedFromId())
                || StringUtils.isNotBlank(getTarget().getNamespace())
                || StringUtils.isNotBlank(getTarget().getTag());
    }

}
