package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.AwsFleetComputeSource;

/**
 * Cross-field checks of a {@link AwsFleetComputeSource}; none beyond its field constraints so far.
 */
public class AwsFleetComputeSourceValidator extends CustomValidator<AwsFleetComputeSource> {
}
