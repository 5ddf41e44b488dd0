/*
 * Holds the action groups to add to nodes and an optional list of node ids. Field constraints are
 * declared here, and the validator named in @ValidatedBy checks how the list and the actions'
 * filters fit together.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.builders.ValidatedBuilder;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@ValidatedBy(AddNodeActionsRequestValidator.class)
public class AddNodeActionsRequest {

    /**
     * Every entry must be non-blank. The validator decides whether the list must be present at
     * all, by checking whether any action uses NodeIdFilter.LIST.
     */
    private List<@NotBlank String> nodeIdFilterList;

    /**
     * Needs at least one group, and each group must be non-null and is validated in turn.
     */
    @NotEmpty
    private List<@NotNull @Valid NodeActionGroup> actionGroups;

    public static class Builder extends ValidatedBuilder<AddNodeActionsRequest> {
    }
}
