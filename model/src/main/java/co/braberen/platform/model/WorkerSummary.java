package co.braberen.platform.model;

import java.io.Serializable;
import java.time.Instant;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The count of the workers of a worker pool.
 */
@Data
@NoArgsConstructor
public class WorkerSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private int workerCount;
    private Instant lastUpdatedTime;
}
