package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.NodeTypeValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A type of node that can be provisioned into a worker pool: a fixed {@link #count} or a
 * minimum number ({@link #min}) of nodes, optionally from a named compute source.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(NodeTypeValidator.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NodeType implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotBlank
    private String name;

    private Integer count;

    private Integer min;

    private String sourceName;

    public static class Builder extends ValidatedBuilder<NodeType> {
    }

}
