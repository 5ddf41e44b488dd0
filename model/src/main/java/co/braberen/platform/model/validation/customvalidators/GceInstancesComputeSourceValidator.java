/*
 * Validator whose @AssertTrue check requires the instance limit to fall within the named bounds
 * whenever specifyMinimum is true; when it is false the limit is not checked.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.GceInstancesComputeSource;

import javax.validation.constraints.AssertTrue;

public class GceInstancesComputeSourceValidator extends CustomValidator<GceInstancesComputeSource> {

    private static final int SPECIFY_MINIMUM_LIMIT_MIN = 1;
    private static final int SPECIFY_MINIMUM_LIMIT_MAX = 1000;

    @AssertTrue(message = "must specify limit between " + SPECIFY_MINIMUM_LIMIT_MIN
            + ".." + SPECIFY_MINIMUM_LIMIT_MAX
            + " when specifyMinimum is true")
    private boolean isLimitInRangeWhenSpecifyMinimumTrue() {
        final GceInstancesComputeSource target = getTarget();

        // Both bounds are inclusive, so limits 1 and 1000 pass and limits 0 and 1001 fail.
        return !target.isSpecifyMinimum()
                || (target.getLimit() >= SPECIFY_MINIMUM_LIMIT_MIN
                && target.getLimit() <= SPECIFY_MINIMUM_LIMIT_MAX);
    }

}
