/*
 * Validator whose @AssertTrue check requires exactly one of anyOf, noneOf and pattern. Empty
 * collections and blank patterns count as unset.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.StringAttributeConstraint;
import co.braberen.util.CollectionUtils;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class StringAttributeConstraintValidator extends CustomValidator<StringAttributeConstraint> {

    @AssertTrue(message = "must have exactly one of anyOf, noneOf or pattern specified")
    private boolean isExactlyOneConstraintPropertySpecified() {
        if (!CollectionUtils.isNullOrEmpty(getTarget().getAnyOf())) {
            return CollectionUtils.isNullOrEmpty(getTarget().getNoneOf())
                    && StringUtils.isBlank(getTarget().getPattern());

        } else {
            // With anyOf unset, the XOR passes only when exactly one of noneOf and pattern is set,
            // so leaving all three unset fails.
            return !CollectionUtils.isNullOrEmpty(getTarget().getNoneOf())
                    ^ StringUtils.isNotBlank(getTarget().getPattern());
        }
    }

}
