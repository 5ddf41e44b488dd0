package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A value for an attribute used in an attribute match e.g.
 * "attributes.vpcuCount": 8
 */
@Data
@Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NumericAttributeValue implements AttributeValue<Number> {

    /**
     * The attribute name, e.g. vcpuCount
     */
    @NotBlank
    private String attribute;
    
    /**
     * The value, e.g. 8
     */
    @NotNull
    private Number value;

    public static class Builder extends ValidatedBuilder<NumericAttributeValue> {
    }
}
