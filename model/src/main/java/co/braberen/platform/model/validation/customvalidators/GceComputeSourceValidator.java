/*
 * Validator whose @AssertTrue check requires a positive accelerator count whenever an accelerator
 * type is given; a null or blank type passes whatever the count.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.GceComputeSource;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class GceComputeSourceValidator extends CustomValidator<GceComputeSource> {

    @AssertTrue(message = "must specify acceleratorCount > 0 when acceleratorType is specified")
    private boolean isNonZeroAcceleratorCountWhenAcceleratorTypeSpecified() {
        return StringUtils.isBlank(getTarget().getAcceleratorType())
                || getTarget().getAcceleratorCount() > 0;
    }
}
