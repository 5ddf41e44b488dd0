/*
 * Describes a work requirement as a Lombok data bean: a namespace, a name, an optional tag, a
 * status and an ordered list of task groups. Each task group is validated in turn through the
 * cascaded list element. The id and status checks run only under the NewEntity group, so both may
 * be set on a stored entity.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.Namespace;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A body of work: task groups whose tasks run in the requirement's namespace.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WorkRequirement implements Identified, Named, Tagged, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The BrabeRen ID of the work requirement.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    @Namespace
    @NotBlank
    private String namespace;

    @Name
    @NotBlank
    private String name;

    /**
     * Carries no constraint, so any value passes, null included.
     */
    private String tag;

    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private WorkRequirementStatus status;

    @Singular
    private List<@NotNull @Valid TaskGroup> taskGroups;

    public static class Builder extends ValidatedBuilder<WorkRequirement> {
    }

}
