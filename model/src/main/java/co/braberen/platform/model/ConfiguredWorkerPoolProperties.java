package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The properties of a {@link ConfiguredWorkerPool}, whose nodes are started outside the platform
 * and join the pool with its token.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConfiguredWorkerPoolProperties implements WorkerPoolProperties {

    private static final long serialVersionUID = 1L;

    @Valid
    private WorkerPoolNodeConfiguration nodeConfiguration;

    public static class Builder extends ValidatedBuilder<ConfiguredWorkerPoolProperties> {
    }

}
