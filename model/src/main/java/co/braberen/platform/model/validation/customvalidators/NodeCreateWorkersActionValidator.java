/*
 * Validator whose @AssertTrue check uses XOR on the two null tests, so it passes only when exactly
 * one of nodeWorkers and totalWorkers is set and fails when neither or both are set.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NodeCreateWorkersAction;

import javax.validation.constraints.AssertTrue;

public class NodeCreateWorkersActionValidator extends CustomValidator<NodeCreateWorkersAction> {

    @AssertTrue(message = "must specify exactly one of nodeWorkers or totalWorkers")
    private boolean isOneOfNodeWorkersAndTotalWorkersSpecified() {
        return getTarget().getNodeWorkers() != null ^ getTarget().getTotalWorkers() != null;
    }
}
