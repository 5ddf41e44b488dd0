/*
 * Lombok supplies accessors, equality and a builder for the id, namespace, name and OS type; both
 * constructors are restricted, so other packages create instances through the builder.
 */
package co.braberen.platform.interaction.images;

import co.braberen.platform.model.ImageOsType;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a machine image family.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MachineImageFamilySummary {

    private String id;

    private String namespace;

    private String name;

    private ImageOsType osType;
}
