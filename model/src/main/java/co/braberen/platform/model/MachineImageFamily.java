/*
 * Holds a named family of machine image groups in a namespace, together with an OS type and a
 * metadata specification. It names MachineImageFamilyValidator as its class-level validator, and
 * validation cascades into each group and, through each group's own list, into that group's
 * images.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.Namespace;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;
import co.braberen.platform.model.validation.customvalidators.MachineImageFamilyValidator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named family of machine image groups within a namespace.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ValidatedBy(MachineImageFamilyValidator.class)
public class MachineImageFamily implements Identified, Named, Serializable {

    private static final long serialVersionUID = 1L;

    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    @Name
    private String name;

    @Namespace
    private String namespace;

    private ImageOsType osType;

    /**
     * The metadata every image of the family must have; a null value means the key must be
     * present.
     */
    private Map<String, String> metadataSpecification;

    private List<@Valid MachineImageGroup> imageGroups;

    /**
     * Lombok adds the setters and buildUnchecked to this subclass. With toBuilder, an existing
     * family can be copied into a new builder.
     */
    public static class Builder extends ValidatedBuilder<MachineImageFamily> {
    }

}
