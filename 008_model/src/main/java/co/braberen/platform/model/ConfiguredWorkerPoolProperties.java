package co.braberen.platform.model;

import javax.validation.Valid;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The properties of a {@link ConfiguredWorkerPool}, whose nodes are started outside the platform
 * and join the pool with its token.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ConfiguredWorkerPoolProperties implements WorkerPoolProperties {

    private static final long serialVersionUID = 1L;

    @Valid
    private WorkerPoolNodeConfiguration nodeConfiguration;

}
