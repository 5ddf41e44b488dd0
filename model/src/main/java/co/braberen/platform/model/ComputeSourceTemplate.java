package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import java.io.Serializable;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A Compute Source kept as a template; sources provisioned from it carry its ID as their
 * {@code createdFromId}.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ComputeSourceTemplate implements Identified, Named, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ID of the template.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * The name of the template.
     */
    @Name
    private String name;

    /**
     * A description of the template.
     */
    private String description;

    /**
     * The Compute Source to provision from.
     */
    @Valid
    private ComputeSource source;

    public static class Builder extends ValidatedBuilder<ComputeSourceTemplate> {
    }

}
