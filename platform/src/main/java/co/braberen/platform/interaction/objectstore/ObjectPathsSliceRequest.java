package co.braberen.platform.interaction.objectstore;

import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A request for one slice of the object paths of a namespace, optionally under a prefix.
 */
@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ObjectPathsSliceRequest {

    /**
     * The namespace.
     */
    @NotBlank
    private String namespace;

    /**
     * The prefix the paths start with (null for all).
     */
    private String prefix;

    /**
     * True for every object under the prefix, false for the immediate files and folders only.
     */
    private boolean flat;

    /**
     * The slice to return.
     */
    @NotNull
    @Valid
    @lombok.Builder.Default
    private SliceReference sliceReference = SliceReference.first();

    /**
     * Lombok fills in the setters and buildUnchecked(), while ValidatedBuilder supplies build().
     */
    public static class Builder extends ValidatedBuilder<ObjectPathsSliceRequest> {
    }
}
