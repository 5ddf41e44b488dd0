package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.WorkerPoolNodeConfiguration;

/**
 * Cross-field checks of a {@link WorkerPoolNodeConfiguration}; none beyond its field constraints so far.
 */
public class WorkerPoolNodeConfigurationValidator extends CustomValidator<WorkerPoolNodeConfiguration> {
}
