package co.braberen.platform.interaction.compute;

import lombok.Data;

/**
 * An attribute that an external attribute provider can supply.
 */
@Data
public class ExternalAttributeDefinition {

    /**
     * Attribute name.
     */
    private String name;

    /**
     * Attribute description.
     */
    private String description;
}
