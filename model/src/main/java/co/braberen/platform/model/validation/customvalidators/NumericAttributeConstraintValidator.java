/*
 * Validator with @AssertTrue checks requiring a numeric attribute constraint to have at least one
 * bound and, when both bounds are set, to keep them in order.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NumericAttributeConstraint;

import javax.validation.constraints.AssertTrue;

public class NumericAttributeConstraintValidator extends CustomValidator<NumericAttributeConstraint> {

    @AssertTrue(message = "must have at least min or max specified")
    private boolean isAtLeastOneConstraintValueSpecified() {
        return getTarget().getMin() != null || getTarget().getMax() != null;
    }

    @AssertTrue(message = "must not have min greater than max")
    private boolean isNotMinGreaterThanMax() {
        // Bounds are compared as doubles only when both are present, and equal bounds such as min
        // 5 and max 5 pass.
        return getTarget().getMin() == null || getTarget().getMax() == null
                || getTarget().getMin().doubleValue() <= getTarget().getMax().doubleValue();
    }

}
