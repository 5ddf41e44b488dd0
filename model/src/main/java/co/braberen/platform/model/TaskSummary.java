/*
 * Holds per-status task counts, a total task count and a last-updated instant as a serializable
 * Lombok data bean; empty() supplies a starting summary.
 */
package co.braberen.platform.model;

import co.braberen.util.EnumMapUtils;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TaskSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<TaskStatus, Integer> statusCounts;
    private int taskCount;
    private Instant lastUpdatedTime;

    public static TaskSummary empty() {
        TaskSummary taskSummary = new TaskSummary();
        // Only statusCounts is set here; taskCount stays 0 and lastUpdatedTime stays null from the
        // no-argument constructor.
        taskSummary.setStatusCounts(EnumMapUtils.newEnumMap(TaskStatus.class, 0));
        return taskSummary;
    }
}
