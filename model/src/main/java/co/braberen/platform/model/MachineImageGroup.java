package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;
import co.braberen.platform.model.validation.customvalidators.MachineImageGroupValidator;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named group of machine images, one per provider, region and instance type, within a
 * {@link MachineImageFamily}.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ValidatedBy(MachineImageGroupValidator.class)
public class MachineImageGroup implements Identified, Named, Serializable {

    private static final long serialVersionUID = 1L;

    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * The name of the group, unique within its family.
     */
    @Name
    private String name;

    private ImageOsType osType;

    /**
     * The metadata every image must have; a null value means the key must be present.
     */
    private Map<String, String> metadataSpecification;

    private List<@Valid MachineImage> images;

    public static class Builder extends ValidatedBuilder<MachineImageGroup> {
    }

}
