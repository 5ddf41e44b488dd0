/*
 * Holds one named String attribute: the name must not be blank, while the value carries no
 * constraint. Lombok generates accessors, equality and a builder whose raw build method is named
 * buildUnchecked.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A string-valued attribute.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StringAttributeValue implements AttributeValue<String> {

    /**
     * An attribute name.
     */
    @NotBlank
    private String attribute;

    /**
     * An attribute value.
     */
    private String value;

    /**
     * Lombok fills this empty class with the attribute and value setters and buildUnchecked, and
     * extending ValidatedBuilder gives it the shared base.
     */
    public static class Builder extends ValidatedBuilder<StringAttributeValue> {
    }

}
