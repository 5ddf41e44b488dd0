/*
 * Validator with @AssertTrue checks requiring a numeric attribute range to have at least one bound
 * and, when both bounds exist, min no greater than max.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NumericAttributeRange;

import javax.validation.constraints.AssertTrue;

public class NumericAttributeRangeValidator extends CustomValidator<NumericAttributeRange> {

    @AssertTrue(message = "must have at least min or max specified")
    private boolean isAtLeastOneConstraintValueSpecified() {
        return getTarget().getMin() != null || getTarget().getMax() != null;
    }

    @AssertTrue(message = "must not have min greater than max")
    private boolean isNotMinGreaterThanMax() {
        // The comparison uses doubleValue and runs only when both bounds are set; equal bounds
        // pass.
        return getTarget().getMin() == null || getTarget().getMax() == null
                || getTarget().getMin().doubleValue() <= getTarget().getMax().doubleValue();
    }

}
