/*
 * There is no builder and only a private no-argument constructor, so other code cannot create one
 * directly; Lombok supplies getters, setters and equality.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.WorkRequirementStatus;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Summary of a work requirement.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class WorkRequirementSummary {

    private String id;

    private String namespace;

    private String name;

    private String tag;

    private WorkRequirementStatus status;
}
