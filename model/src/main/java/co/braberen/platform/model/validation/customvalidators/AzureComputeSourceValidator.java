/*
 * Adds one cross-field rule to AzureComputeSource validation: enabling spot use also requires a
 * spot price cap.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.AzureComputeSource;

import javax.validation.constraints.AssertTrue;

public class AzureComputeSourceValidator extends CustomValidator<AzureComputeSource> {

    @AssertTrue(message = "must have spotMaxPrice set when useSpot is true")
    private boolean isSpotMaxPriceSpecifiedWithUseSpot() {
        // A null or false useSpot passes; only an explicit TRUE needs a non-null spotMaxPrice.
        return !Boolean.TRUE.equals(getTarget().getUseSpot()) || getTarget().getSpotMaxPrice() != null;
    }

}
