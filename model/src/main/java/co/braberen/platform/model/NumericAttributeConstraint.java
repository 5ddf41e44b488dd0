package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.NumericAttributeConstraintValidator;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A constraint applied to a numeric attribute on a Compute Source: the attribute value must lie
 * within the given bounds (inclusive). At least one bound is set.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(NumericAttributeConstraintValidator.class)
public class NumericAttributeConstraint implements AttributeConstraint {

    private static final long serialVersionUID = 1L;

    /**
     * A String key (aka name) of an instance attribute.
     */
    @NotBlank
    private String attribute;

    private Number min;

    private Number max;

    public static class Builder extends ValidatedBuilder<NumericAttributeConstraint> {
    }

}
