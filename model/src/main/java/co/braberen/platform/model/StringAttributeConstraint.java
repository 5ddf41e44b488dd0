package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.BuilderUtils;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.StringAttributeConstraintValidator;
import co.braberen.util.CollectionUtils;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A constraint applied to a String attribute on a Compute Source. This constraint will be
 * met if:
 * <ul>
 *     <li>The Compute Source has a String attribute in the listed name (aka key), AND</li>
 *     <li>The value of this attribute is one of the prescribed values OR matches the prescribed
 *     pattern.
 * </ul>
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PACKAGE)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(StringAttributeConstraintValidator.class)
public class StringAttributeConstraint implements AttributeConstraint {

    /**
     * A String key (aka name) of an instance attribute.
     */
    private String attribute;

    /**
     * A Set of valid String values for the attribute.
     */
    private Set<@NotBlank String> anyOf;

    /**
     * A Set of String values that prohibit a match.
     */
    private Set<@NotBlank String> noneOf;

    /**
     * A regular-expression String pattern that must match the attribute value.
     */
    private String pattern;

    /**
     * Lombok generates the field setters into this class; the overloads below accept any element
     * type and store String forms.
     */
    public static class Builder extends ValidatedBuilder<StringAttributeConstraint> {

        /**
         * Converts the values to their String forms; null or empty input gives null.
         */
        private static Set<String> getStringSet(Collection<?> values) {
            // Duplicates collapse after conversion, so 1 and "1" become one entry; null elements
            // stay null.
            return CollectionUtils.isNullOrEmpty(values)? null : values.stream()
                .map(x -> x != null ? x.toString() : null)
                .collect(Collectors.toSet());
        }

        /**
         * Replaces any earlier values; an empty collection sets the field to null.
         */
        public Builder anyOf(Collection<?> anyOf) {
            this.anyOf = getStringSet(anyOf);
            return this;
        }

        /**
         * Unlike the Collection overload, this passes the current set to addToStringSet instead of
         * discarding it.
         */
        public Builder anyOf(Object... anyOf) {
            this.anyOf = BuilderUtils.addToStringSet(this.anyOf, anyOf);
            return this;
        }

        /**
         * Replaces any earlier values, as anyOf(Collection) does.
         */
        public Builder noneOf(Collection<?> noneOf) {
            this.noneOf = getStringSet(noneOf);
            return this;
        }

        public Builder noneOf(Object... noneOf) {
            this.noneOf = BuilderUtils.addToStringSet(this.noneOf, noneOf);
            return this;
        }

    }

}
