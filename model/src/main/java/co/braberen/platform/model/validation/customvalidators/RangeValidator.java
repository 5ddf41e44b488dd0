/*
 * Generic validator whose @AssertTrue check keeps a range's min at or below its max under the
 * type's compareTo. A null bound skips the comparison, and equal bounds pass.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.Range;

import javax.validation.constraints.AssertTrue;

public class RangeValidator<T extends Comparable<T>> extends CustomValidator<Range<T>> {

    @AssertTrue(message = "must not have min value greater than max value")
    private boolean isNotMinGreaterThanMax() {
        return getTarget().getMin() == null
                || getTarget().getMax() == null
                || getTarget().getMin().compareTo(getTarget().getMax()) <= 0;
    }

}
