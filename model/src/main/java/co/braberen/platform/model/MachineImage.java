package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A machine image of one cloud provider within a {@link MachineImageGroup}.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class MachineImage implements Identified, Serializable {

    private static final long serialVersionUID = 1L;

    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * The cloud provider of the image.
     */
    private CloudProvider provider;

    /**
     * The regions the image serves; null or empty for the default.
     */
    private List<String> regions;

    /**
     * The instance types the image serves; null or empty for the default.
     */
    private List<String> supportedInstanceTypes;

    /**
     * Metadata that the group's and family's metadata specifications are checked against.
     */
    private Map<String, String> metadata;

    private ImageOsType osType;

    public static class Builder extends ValidatedBuilder<MachineImage> {
    }

}
