/*
 * Describes a change to the worker count on the nodes picked by nodeIdFilter. Each target has its
 * own field constraint, and NodeCreateWorkersActionValidator is named as the class-level
 * validator. Because of NON_NULL, the unset target is left out of JSON.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.NodeCreateWorkersActionValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sets the number of workers on a node: either a target relative to the node
 * ({@link #nodeWorkers}) or a total ({@link #totalWorkers}), not both.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(NodeCreateWorkersActionValidator.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NodeCreateWorkersAction implements NodeAction {

    private static final long serialVersionUID = 1L;

    /**
     * A builder that never sets the filter produces ALL, so the action covers every node of the
     * pool.
     */
    @lombok.Builder.Default
    private NodeIdFilter nodeIdFilter = NodeIdFilter.ALL;

    @Valid
    private NodeWorkerTarget nodeWorkers;

    @Min(0)
    private Integer totalWorkers;

    public static class Builder extends ValidatedBuilder<NodeCreateWorkersAction> {
    }

}
