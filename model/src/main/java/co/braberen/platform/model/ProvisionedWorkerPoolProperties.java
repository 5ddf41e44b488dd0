/*
 * Holds the node configuration and the node-count bounds of a provisioned pool.
 * ProvisionedWorkerPoolPropertiesValidator is named as the class-level validator beside the field
 * constraints.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.ProvisionedWorkerPoolPropertiesValidator;

import javax.validation.Valid;
import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The properties of a {@link ProvisionedWorkerPool}: its node configuration and the bounds of
 * its size.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(ProvisionedWorkerPoolPropertiesValidator.class)
public class ProvisionedWorkerPoolProperties implements WorkerPoolProperties {

    private static final long serialVersionUID = 1L;

    @Valid
    private WorkerPoolNodeConfiguration nodeConfiguration;

    @Min(0)
    private Integer minNodes;

    @Min(0)
    private Integer maxNodes;

    public static class Builder extends ValidatedBuilder<ProvisionedWorkerPoolProperties> {
    }

}
