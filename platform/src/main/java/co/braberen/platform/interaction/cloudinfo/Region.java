/*
 * Lombok supplies accessors, equality and a builder for the provider and name; both constructors
 * are restricted, so other packages create instances through the builder.
 */
package co.braberen.platform.interaction.cloudinfo;

import co.braberen.platform.model.CloudProvider;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A cloud region.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Region {

    private CloudProvider provider;

    private String name;
}
