/*
 * Validator whose @AssertTrue check requires minNodes not to exceed maxNodes. The comparison runs
 * only when both values are set.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.ProvisionedWorkerPoolProperties;

import javax.validation.constraints.AssertTrue;

public class ProvisionedWorkerPoolPropertiesValidator extends CustomValidator<ProvisionedWorkerPoolProperties> {

    @AssertTrue(message = "must not have minNodes greater than maxNodes")
    public boolean isMinNodesNotGreaterThanMaxNodes() {
        // Equal values pass, for example 3 and 3.
        return getTarget().getMinNodes() == null || getTarget().getMaxNodes() == null
                || getTarget().getMinNodes() <= getTarget().getMaxNodes();
    }

}
