package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import java.io.Serializable;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.PositiveOrZero;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The number of workers to run on a node: per node, or per vCPU of the node.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class NodeWorkerTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    private TargetType targetType;

    /**
     * The number of workers per node or per vCPU; a fractional count is allowed.
     */
    @NotNull
    @PositiveOrZero
    private Double targetCount;

    /**
     * What {@link #targetCount} counts workers per.
     */
    public enum TargetType {
        PER_NODE,
        PER_VCPU
    }

    public static class Builder extends ValidatedBuilder<NodeWorkerTarget> {
    }

}
