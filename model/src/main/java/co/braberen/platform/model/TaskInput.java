package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.customvalidators.TaskInputValidator;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * JSON omits null fields such as namespace. required is a primitive, so it is always written and
 * defaults to false, which makes an input optional unless it is set.
 */
@Getter
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@Setter
@ValidatedBy(TaskInputValidator.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TaskInput implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @NotNull
    private TaskInputSource source;

    /**
     * The namespace to be used for downloading inputs.
     */
    private String namespace;

    /**
     * The object name pattern to be used for downloading inputs.
     *
     * <p>This can either be a single name (without wildcards) or a pattern that will match
     * multiple names.
     *
     * <p>A backslash may be used in the pattern to escape a wildcard character or another
     * backslash. Such escaped characters will be treated as literals.
     *
     * <p>The pattern <code>*</code> will match all objects in the namespace.
     *
     * <p>The pattern <code>some\*name</code> will match <code>some*name</code> but not <code>some-thing-name</code>
     */
    @NotBlank
    private String objectNamePattern;

    /**
     * Whether this input should be required or optional.
     *
     * <p>If false, then optional inputs that cannot be found will be ignored, and the task
     * will not be aborted.
     */
    private boolean required;

    /**
     * Builder filled in by Lombok; validation on build is provided by {@link ValidatedBuilder}.
     */
    public static class Builder extends ValidatedBuilder<TaskInput> {
    }
}
