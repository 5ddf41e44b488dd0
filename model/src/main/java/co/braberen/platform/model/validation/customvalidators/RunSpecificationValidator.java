/*
 * Validator whose @AssertTrue check requires minWorkers not to exceed maxWorkers. It compares only
 * when both values are set, and equal values pass.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.RunSpecification;

import javax.validation.constraints.AssertTrue;

public class RunSpecificationValidator extends CustomValidator<RunSpecification> {

    @AssertTrue(message = "must not have minWorkers greater than maxWorkers")
    public boolean isMinWorkersNotGreaterThanMaxWorkers() {
        return getTarget().getMinWorkers() == null
                || getTarget().getMaxWorkers() == null
                || getTarget().getMinWorkers() <= getTarget().getMaxWorkers();
    }

}
