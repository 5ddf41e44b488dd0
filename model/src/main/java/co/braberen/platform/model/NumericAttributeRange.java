/*
 * Holds a numeric range as a min and max pair, e.g. a vcpu count range. Neither field has its own
 * constraint; checks on the pair go through NumericAttributeRangeValidator named by @ValidatedBy.
 * Lombok generates the accessors, equals and hashCode, and a builder whose build method is
 * buildUnchecked.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.NumericAttributeRangeValidator;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A range of values, e.g. numbers of vpcus
 */
@ValidatedBy(NumericAttributeRangeValidator.class)
@Data
@Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NumericAttributeRange implements Serializable {

    /**
     * Fixed so that serialized forms stay compatible while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The minimum required
     */
    private Number min;
    
    /**
     * The maximum required
     */
    private Number max;

    /**
     * Lombok fills this declared class with the setters and buildUnchecked, while its superclass
     * ValidatedBuilder is bound to this type.
     */
    public static class Builder extends ValidatedBuilder<NumericAttributeRange> {
    }
}
