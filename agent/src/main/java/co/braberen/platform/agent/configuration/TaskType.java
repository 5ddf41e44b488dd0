/*
 * Configuration entry that pairs a task type's name with the command run for tasks of that type,
 * with Lombok-generated accessors and builder.
 */
package co.braberen.platform.agent.configuration;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class TaskType {

    @NotBlank
    private String name;

    /**
     * Command to execute to run the task.
     */
    @NotBlank
    private String run;

}
