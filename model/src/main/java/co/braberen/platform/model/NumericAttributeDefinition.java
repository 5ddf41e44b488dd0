package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.NumericAttributeDefinitionValidator;

import java.util.List;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The definition of a numeric attribute: its values lie in a range, or are one of the options,
 * not both.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(NumericAttributeDefinitionValidator.class)
public class NumericAttributeDefinition implements AttributeDefinition {

    private static final long serialVersionUID = 1L;

    @Valid
    private NumericAttributeRange range;

    private List<Number> options;

    public static class Builder extends ValidatedBuilder<NumericAttributeDefinition> {
    }

}
