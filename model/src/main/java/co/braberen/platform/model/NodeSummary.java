package co.braberen.platform.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Counts of the nodes of a worker pool.
 */
@Data
@NoArgsConstructor
public class NodeSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int nodeCount;
    private Instant lastUpdatedTime;

}
