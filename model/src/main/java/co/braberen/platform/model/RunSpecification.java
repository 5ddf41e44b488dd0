/*
 * Bounds the number of workers on a task group with optional minimum and maximum counts.
 * RunSpecificationValidator is named as the class-level validator beside the field constraints.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.RunSpecificationValidator;

import java.io.Serializable;

import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The number of workers that may work on a task group at once.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(RunSpecificationValidator.class)
public class RunSpecification implements Serializable {

    private static final long serialVersionUID = 1L;

    @Min(0)
    private Integer minWorkers;

    @Min(0)
    private Integer maxWorkers;

    /**
     * Lombok adds setters, buildUnchecked and toBuilder support to this subclass.
     */
    public static class Builder extends ValidatedBuilder<RunSpecification> {
    }

}
