/*
 * Lombok supplies accessors, equality and a builder for the id, namespace, name, status and
 * creation time; both constructors are restricted, so other packages create instances through the
 * builder.
 */
package co.braberen.platform.interaction.compute;

import co.braberen.platform.model.ComputeRequirementStatus;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a compute requirement.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ComputeRequirementSummary {

    private String id;

    private String namespace;

    private String name;

    private ComputeRequirementStatus status;

    private Instant createdTime;
}
