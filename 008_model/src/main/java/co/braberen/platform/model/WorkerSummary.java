package co.braberen.platform.model;

import co.braberen.util.EnumMapUtils;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Counts of the workers of a worker pool, by status.
 */
@Data
@NoArgsConstructor
public class WorkerSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<WorkerStatus, Integer> statusCounts;
    private int workerCount;
    private Instant lastUpdatedTime;

    /**
     * A summary with every status count at 0.
     */
    public static WorkerSummary empty() {
        WorkerSummary workerSummary = new WorkerSummary();
        workerSummary.setStatusCounts(EnumMapUtils.newEnumMap(WorkerStatus.class, 0));
        return workerSummary;
    }
}
