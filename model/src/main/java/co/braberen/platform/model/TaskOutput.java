package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.TaskOutputValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * As with TaskInput, nulls are left out of JSON. uploadOnFailed and required are primitives, so
 * both always appear and default to false.
 */
@Getter
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@Setter
@ValidatedBy(TaskOutputValidator.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskOutput implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @NotNull
    private TaskOutputSource source;

    private String directoryName;

    /**
     * A regular expression that matches by default only the full file path, not just a single directory level.
     *
     * <p>Using _ should be avoided, but if it is to be used then it needs to be escaped, which can be done with [_].
     */
    private String filePattern;

    /**
     * Should output be uploaded even if the work step failed?
     *
     * <p>By default this is false and outputs will be discarded.
     */
    private boolean uploadOnFailed;

    /**
     * Whether this output should be required or optional.
     *
     * <p>If false, then optional outputs that cannot be found will be ignored, and the task will not be
     * failed as a result.
     */
    private boolean required;

    /**
     * Builder filled in by Lombok; validation on build is provided by {@link ValidatedBuilder}.
     */
    public static class Builder extends ValidatedBuilder<TaskOutput> {
    }
}
