/*
 * Holds a task group's ID and name as a Lombok data bean whose builder's Lombok build method is
 * renamed buildUnchecked and whose builder class extends ValidatedBuilder. Jackson leaves null
 * fields out when writing it. The ID may be set on a stored group but must be null when checked
 * under the NewEntity group.
 */
package co.braberen.platform.model;

import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A named group of tasks within a work requirement.
 */
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskGroup implements Identified, Named, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The BrabeRen ID of the task group.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    @Name
    @NotBlank
    private String name;

    /**
     * Lombok fills in this declared class, so the generated setters, toBuilder() copies and
     * buildUnchecked() all live in a subtype of ValidatedBuilder.
     */
    public static class Builder extends ValidatedBuilder<TaskGroup> {
    }

}
