/*
 * Lombok data class for a worker pool, built through its Builder. The private no-arg constructor
 * serves deserialization, and the package-private all-args constructor backs the builder. Besides
 * the status and summary fields, it carries ConfiguredWorkerPoolProperties.
 */
package co.braberen.platform.model;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A worker pool whose nodes are started outside the platform and register with a pool token.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ConfiguredWorkerPool implements WorkerPool {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private Instant createdTime;

    private WorkerPoolStatus status;

    private Instant statusChangedTime;

    private int expectedNodeCount;

    private boolean awaitingNodes;

    private WorkerSummary workerSummary;

    private NodeSummary nodeSummary;

    private ConfiguredWorkerPoolProperties properties;

}
