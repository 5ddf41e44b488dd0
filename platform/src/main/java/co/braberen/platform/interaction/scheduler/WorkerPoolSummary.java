/*
 * Lombok supplies accessors, equality and a builder; both constructors are restricted, so other
 * packages create instances through the builder. Besides the id, name, status and creation time,
 * it nests summaries of the pool's workers and nodes.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.NodeSummary;
import co.braberen.platform.model.WorkerPoolStatus;
import co.braberen.platform.model.WorkerSummary;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a worker pool.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WorkerPoolSummary {

    private String id;

    private String name;

    private WorkerPoolStatus status;

    private Instant createdTime;

    private WorkerSummary workerSummary;

    private NodeSummary nodeSummary;
}
