/*
 * Validator whose @AssertTrue check allows at most one of count and min on a node type; setting
 * neither passes.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.NodeType;

import javax.validation.constraints.AssertTrue;

public class NodeTypeValidator extends CustomValidator<NodeType> {

    @AssertTrue(message = "must not specify both count and min")
    private boolean isNotBothCountAndMinSpecified() {
        return getTarget().getCount() == null || getTarget().getMin() == null;
    }

}
