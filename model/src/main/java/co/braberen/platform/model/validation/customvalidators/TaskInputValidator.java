/*
 * Validator whose @AssertTrue check requires a non-blank namespace exactly when the source is
 * OTHER_NAMESPACE. Comparing the two booleans rejects a namespace with any other source as well as
 * OTHER_NAMESPACE without a namespace.
 */
package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.TaskInput;
import co.braberen.platform.model.TaskInputSource;

import javax.validation.constraints.AssertTrue;

import org.apache.commons.lang3.StringUtils;

public class TaskInputValidator extends CustomValidator<TaskInput> {

    @AssertTrue(message = "must have namespace set if and only if source is OTHER_NAMESPACE")
    public boolean isNamespaceSpecifiedWithSourceOtherNamespace() {
        return StringUtils.isNotBlank(getTarget().getNamespace()) ==
                (getTarget().getSource() == TaskInputSource.OTHER_NAMESPACE);
    }

}
