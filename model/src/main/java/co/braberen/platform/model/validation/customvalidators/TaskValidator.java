package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.Task;

/**
 * Cross-field checks of a {@link Task}; none beyond its field constraints so far.
 */
public class TaskValidator extends CustomValidator<Task> {
}
