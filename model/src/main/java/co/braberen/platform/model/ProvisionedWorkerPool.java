package co.braberen.platform.model;

import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A worker pool whose nodes the platform provisions from a compute requirement template.
 */
@Data
@NoArgsConstructor
public class ProvisionedWorkerPool implements WorkerPool {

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

    /**
     * Declared with the concrete type, since {@link WorkerPoolProperties} carries no type id.
     */
    private ProvisionedWorkerPoolProperties properties;

}
