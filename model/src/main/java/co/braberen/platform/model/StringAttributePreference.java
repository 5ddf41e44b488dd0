package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.BuilderUtils;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.StringAttributePreferenceValidator;

import java.util.Collection;
import java.util.List;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A preference for a String attribute. This preference matches Compute Sources that have
 * a String attribute with the given name and where the value of the attribute is either one
 * of the values, or matches the pattern.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(StringAttributePreferenceValidator.class)
public class StringAttributePreference implements AttributePreference {

    /**
     * The String key (aka name) of the instance attribute.
     */
    private String attribute;

    /**
     * A weight for this preference that determines its importance relative to other
     * preferences. Default: 1
     */
    @lombok.Builder.Default
    private Number weight = 1;

    /**
     * A list of String values. The existence of one of these values in the corresponding
     * attribute indicates a match.
     */
    private List<String> preferredValues;

    /**
     * A list of regular-expression String patterns. A match of any of these patterns by
     * the corresponding attribute value indicates a match.
     */
    private List<@NotBlank String> preferredPatterns;

    /**
     * Builder with multi-value setters.
     */
    public static class Builder extends ValidatedBuilder<StringAttributePreference> {

        /**
         * Every overload here passes the current list to BuilderUtils, unlike the Collection
         * setters on StringAttributeConstraint.Builder, which replace the set.
         */
        public Builder preferredValue(Object preferredValue) {
            this.preferredValues = BuilderUtils.addToStringList(this.preferredValues, preferredValue);
            return this;
        }

        /**
         * Elements may be of any type; each is stored in String form.
         */
        public Builder preferredValues(Collection<?> preferredValues) {
            this.preferredValues = BuilderUtils.addToStringList(this.preferredValues, preferredValues);
            return this;
        }

        public Builder preferredValues(Object... preferredValues) {
            this.preferredValues = BuilderUtils.addToStringList(this.preferredValues, preferredValues);
            return this;
        }

        /**
         * Patterns are typed as String, while preferred values accept any Object.
         */
        public Builder preferredPattern(String preferredPattern) {
            this.preferredPatterns = BuilderUtils.addToStringList(this.preferredPatterns, preferredPattern);
            return this;
        }

        public Builder preferredPatterns(Collection<String> preferredPatterns) {
            this.preferredPatterns = BuilderUtils.addToStringList(this.preferredPatterns, preferredPatterns);
            return this;
        }

        public Builder preferredPatterns(String... preferredPatterns) {
            // The cast makes the array count as the varargs array of patterns, not as one value.
            this.preferredPatterns = BuilderUtils.addToStringList(this.preferredPatterns, (Object[]) preferredPatterns);
            return this;
        }

    }

}
