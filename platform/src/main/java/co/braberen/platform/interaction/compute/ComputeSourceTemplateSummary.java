/*
 * Lombok supplies accessors, equality and a builder for the id and name; both constructors are
 * restricted, so other packages create instances through the builder.
 */
package co.braberen.platform.interaction.compute;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a compute source template.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ComputeSourceTemplateSummary {

    private String id;

    private String name;
}
