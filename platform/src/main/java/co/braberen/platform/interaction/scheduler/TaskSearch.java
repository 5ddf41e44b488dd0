/*
 * Lombok supplies accessors, a public no-argument constructor and a builder; a field left null
 * adds no filter.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.interaction.sort.SortDirection;
import co.braberen.platform.model.Range;
import co.braberen.platform.model.TaskStatus;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A search for tasks; unset fields don't filter.
 */
@Data
@Builder(builderClassName = "Builder")
@NoArgsConstructor
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class TaskSearch {

    private String workRequirementId;

    private String taskGroupId;

    private String name;

    private String tag;

    /**
     * Sent as startedTime.min and startedTime.max.
     */
    private Range<Instant> startedTime;

    private Range<Instant> finishedTime;

    /**
     * Boxed, so null leaves this filter off, while true or false selects tasks with or without
     * inputs.
     */
    private Boolean hasInputs;

    /**
     * Takes the same three values as hasInputs, applied to outputs.
     */
    private Boolean hasOutputs;

    private List<TaskStatus> statuses;

    private String sortField;

    private SortDirection sortDirection;
}
