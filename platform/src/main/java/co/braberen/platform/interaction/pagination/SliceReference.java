package co.braberen.platform.interaction.pagination;

import co.braberen.platform.model.builders.ValidatedBuilder;

import java.util.Optional;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A reference to a slice of a collection, specifying the slice identifier and slice size.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
public class SliceReference {

    public static final int DEFAULT_SIZE = 1000;

    /**
     * Null means the first slice of the collection.
     */
    String sliceId;

    /**
     * The bean validation constraints allow sizes from 1 to 1000, so the default sits at the upper
     * limit.
     */
    @Min(1)
    @Max(1000)
    @lombok.Builder.Default
    int size = DEFAULT_SIZE;

    /**
     * Return an unspecified slice reference. This should be used initially to start the
     * retrieval of slices, with the value of {@link Slice#getNextSliceId()} for
     * subsequent references.
     */
    public static SliceReference first() {
        return first(DEFAULT_SIZE);
    }

    /**
     * Return an unspecified slice reference. This should be used initially to start the
     * retrieval of slices, with the value of {@link Slice#getNextSliceId()} for
     * subsequent references.
     *
     * @param size the desired size of the slice
     */
    public static SliceReference first(int size) {
        // A null id is what marks a reference as the starting one.
        return of(null, size);
    }

    /**
     * Factory method for creating a slice reference for the specified slice id, using
     * the default slice size.
     *
     * @param id the identifier of the slice to be retrieved
     */
    public static SliceReference of(String id) {
        return of(id, DEFAULT_SIZE);
    }

    /**
     * Factory method for creating a slice reference for the specified slice id and the
     * specified size.
     *
     * @param id the identifier of the slice to be retrieved
     * @param size the desired size of the slice
     */
    public static SliceReference of(String id, int size) {
        // Uses the build() inherited from ValidatedBuilder, not the generated buildUnchecked().
        return builder().sliceId(id).size(size).build();
    }

    /**
     * Getter for the {@link #sliceId} that returns it as an {@link Optional}.
     */
    public Optional<String> getSliceId() {
        // Replaces the Lombok getter so that callers see a missing id as an empty Optional.
        return Optional.ofNullable(this.sliceId);
    }

    /**
     * Lombok fills in the setters and buildUnchecked(), while ValidatedBuilder supplies build().
     */
    public static class Builder extends ValidatedBuilder<SliceReference> {
    }
}
