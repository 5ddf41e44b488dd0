package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.TaskSummary;
import co.braberen.platform.model.WorkRequirementStatus;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a work requirement.
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WorkRequirementSummary {

    private String id;

    private String namespace;

    private String name;

    private String tag;

    private WorkRequirementStatus status;

    private Instant createdTime;

    private TaskSummary taskSummary;
}
