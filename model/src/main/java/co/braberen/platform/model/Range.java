package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.RangeValidator;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A range of comparable values; either bound may be left unset.
 *
 * @param <T> The type of the bounds
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(RangeValidator.class)
public class Range<T extends Comparable<T>> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T min;

    private T max;

    public static class Builder<T extends Comparable<T>> extends ValidatedBuilder<Range<T>> {
    }

}
