/*
 * Validator whose @AssertTrue check requires exactly one of preferredValues and preferredPatterns.
 * The XOR of the emptiness tests fails when both are null or empty and also when both have
 * entries.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.StringAttributePreference;
import co.braberen.util.CollectionUtils;

import javax.validation.constraints.AssertTrue;

public class StringAttributePreferenceValidator extends CustomValidator<StringAttributePreference> {

    @AssertTrue(message = "must specify exactly one of preferredValues or preferredPatterns")
    private boolean isPreferredValuesXorPreferredPatterns() {
        return CollectionUtils.isNullOrEmpty(getTarget().getPreferredValues())
                ^ CollectionUtils.isNullOrEmpty(getTarget().getPreferredPatterns());
    }
}
