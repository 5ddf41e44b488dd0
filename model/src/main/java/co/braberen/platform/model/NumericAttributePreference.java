package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Preference for a numeric attribute that is to be used for ranking
 * machines. For example, if ranking machines by memory GB.
 */
@Data
@Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NumericAttributePreference implements AttributePreference {

    /**
     * The name of the attribute to be ranked, e.g. "memoryGiB"
     */
    private String attribute;
    
    /**
     * The weighting to be applied to this ranking. Higher values give
     * greater weight. Defaults to 1.
     */
    @lombok.Builder.Default
    private Number weight = 1;

    /**
     * Order in which this attribute should be ranked. Smaller values should be
     * ranked higher or lower, depending on this setting.
     */
    private NumericAttributeRankOrder rankOrder;

    /**
     * Lombok names its build method buildUnchecked and puts its setters into this class. Lombok
     * therefore generates no build() here. A weight left unset on the builder becomes 1, not null.
     */
    public static class Builder extends ValidatedBuilder<NumericAttributePreference> {
    }
}
