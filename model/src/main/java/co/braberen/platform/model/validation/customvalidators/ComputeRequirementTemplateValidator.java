package co.braberen.platform.model.validation.customvalidators;

import co.braberen.beanvalidation.CustomValidator;
import co.braberen.platform.model.ComputeRequirementTemplate;

/**
 * Cross-field checks of a {@link ComputeRequirementTemplate}; none beyond its field constraints so far.
 */
public class ComputeRequirementTemplateValidator extends CustomValidator<ComputeRequirementTemplate> {
}
