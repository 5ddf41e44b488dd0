/*
 * Lombok supplies accessors, equality and a builder; both constructors are restricted, so other
 * packages create instances through the builder.
 */
package co.braberen.platform.interaction.cloudinfo;

import co.braberen.platform.model.CloudProvider;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sub-region (e.g. an availability zone) of a cloud region.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class SubRegion {

    private CloudProvider provider;

    /**
     * The name of the parent region this sub-region belongs to.
     */
    private String region;

    private String name;
}
