package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.Namespace;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A requirement for compute instances, provisioned from Compute Sources by its provision
 * strategy.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ComputeRequirement implements Identified, Named, Tagged, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The ID of the Compute Requirement.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * The name of the Compute Requirement, unique within its namespace.
     */
    @Name
    private String name;

    /**
     * The namespace of the Compute Requirement.
     */
    @Namespace
    private String namespace;

    /**
     * An optional tag for collating the Compute Requirement with other entities.
     */
    private String tag;

    /**
     * The strategy, and through it the Compute Sources, used to provision instances.
     */
    @Valid
    private ComputeProvisionStrategy provisionStrategy;

    /**
     * The status of the Compute Requirement.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private ComputeRequirementStatus status;

    /**
     * The instances provisioned for the Compute Requirement.
     */
    private List<Instance> instances;

    public static class Builder extends ValidatedBuilder<ComputeRequirement> {
    }

}
