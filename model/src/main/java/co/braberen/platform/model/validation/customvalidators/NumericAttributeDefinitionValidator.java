/*
 * Validator whose @AssertTrue check forbids setting both a range and options; an empty options
 * collection counts as unset, so a range with empty options passes.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NumericAttributeDefinition;
import co.braberen.util.CollectionUtils;

import javax.validation.constraints.AssertTrue;

public class NumericAttributeDefinitionValidator extends CustomValidator<NumericAttributeDefinition> {

    @AssertTrue(message = "must not have both range and options specified")
    private boolean isNotBothRangeAndOptionsSpecified() {
        return getTarget().getRange() == null || CollectionUtils.isNullOrEmpty(getTarget().getOptions());
    }

}
