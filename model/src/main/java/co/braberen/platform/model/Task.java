package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.Name;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.Ydid;
import co.braberen.platform.model.validation.customvalidators.TaskValidator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A task is the basic unit of work in BrabeRen.
 *
 * <h3>Task Construction</h3>
 * <p>
 * To construct a task, use the inner {@link Builder} class.
 * </p>
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
@ValidatedBy(TaskValidator.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Task implements Identified, Named, Tagged, Serializable {

    /**
     * Changing this value makes Task instances serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The BrabeRen ID of the task.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String id;

    /**
     * A human-assigned name of the task.
     */
    @Name
    private String name;

    /**
     * A generated field containing the fully qualified name of the task.
     * <p>
     * <strong>NOTE:</strong> This field is system-generated.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String fullyQualifiedName;

    /**
     * An optional human-assigned tag for collating a task with other entities.
     */
    @Getter(onMethod_ = @Override)
    private String tag;

    /**
     * The task type specifies the type of worker that is able to execute the task.
     */
    @NotBlank
    private String taskType;

    /**
     * The status of the task.
     * <p>
     * <strong>NOTE:</strong> This field is system-generated.
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private TaskStatus status;

    /**
     * The number of times that the task has been retried.
     */
    @Min(0)
    private int retryCount;

    /**
     * The arguments for the task.
     */
    private List<@NotNull String> arguments;

    /**
     * Data which is included alongside the task.
     */
    private String taskData;

    /**
     * An optional set of environment variable mappings to set in the
     * execution environment.
     */
    private Map<@NotBlank String, String> environment;

    /**
     * The time at which the task started executing.
     */
    private Instant startedTime;

    /**
     * The time at which the task finished executing.
     */
    private Instant finishedTime;

    /**
     * A list of task inputs.
     * <p>
     * The {@link #flattenInputPaths} field controls whether inputs' file paths are flattened.
     */
    private List<@NotNull @Valid TaskInput> inputs;

    /**
     * Controls whether input file paths are flattened when
     * copied down into the worker's directory.
     */
    private FlattenPath flattenInputPaths;

    /**
     * Defines the outputs that should be uploaded from the worker.
     */
    private List<@NotNull @Valid TaskOutput> outputs;

    /**
     * The BrabeRen ID of the <code>TaskGroup</code> to which this task was added.
     * <p>
     * <strong>NOTE:</strong> This field is system-generated.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String taskGroupId;

    /**
     * The id of the worker that is executing the task.
     * <p>
     * <strong>NOTE:</strong> This field is system-generated.
     */
    @Ydid
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String workerId;

    /**
     * A constructor for the client-supplied parameters of a
     * <code>Task</code>.
     *
     * @param name The task name
     * @param tag The task tag
     * @param taskType The task Type
     * @param arguments The task argument list
     * @param taskData The data to store with the task
     * @param environment The environment variables to define for the task execution
     * @param inputs List of inputs for the task
     * @param flattenInputPaths Controls whether the input file paths should be "flattened"
     * @param outputs List of outputs to be uploaded after the task execution
     */
    @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
    public Task(final String name, final String tag, final String taskType, final List<String> arguments, final String taskData,
                @Singular("environment") final Map<String, String> environment, @Singular final List<TaskInput> inputs,
                final FlattenPath flattenInputPaths, @Singular final List<TaskOutput> outputs) {
        // Only client-supplied fields are set. The id, fullyQualifiedName, status, taskGroupId,
        // workerId and time fields stay null, and retryCount stays 0, which matches the
        // @SystemGenerated rules for a new entity. Because toBuilder() only carries these
        // constructor parameters, a rebuilt task loses any system-set values.
        this.name = name;
        this.tag = tag;
        this.taskType = taskType;
        this.arguments = arguments;
        this.taskData = taskData;
        // When the task comes from the builder, environment, inputs and outputs are the immutable
        // collections built by Lombok's @Singular. The arguments field is not @Singular and holds
        // the builder's own ArrayList.
        this.environment = environment;
        this.inputs = inputs;
        this.flattenInputPaths = flattenInputPaths;
        this.outputs = outputs;
    }

    /**
     * A builder for a <code>Task</code> type with validation applied before returning an instance.
     */
    public static class Builder extends ValidatedBuilder<Task> {

        /**
         * Append a task argument onto the current collection.
         *
         * @param argument The task argument to add
         */
        public Builder argument(String argument) {
            // The list is created on first use. A builder that never receives an argument
            // therefore yields null arguments, which NON_NULL serialization leaves out. A null
            // argument is appended as given and is only rejected by the @NotNull element
            // constraint when the task is validated.
            if (this.arguments == null) {
                arguments = new ArrayList<>();
            }
            arguments.add(argument);
            return this;
        }

        /**
         * Add a collection of supplied arguments to the current collection.
         *
         * @param arguments An iterable collection of arguments to add
         */
        public Builder arguments(Collection<? extends String> arguments) {
            // null is ignored so that toBuilder() works for tasks without arguments
            if (arguments == null) {
                return this;
            }
            // Values are appended to any existing ones rather than replacing them. For example,
            // arguments("a") followed by arguments("b", "c") gives [a, b, c]. Copying into a fresh
            // list also means toBuilder() does not share the source task's argument list with the
            // new task.
            if (this.arguments == null) {
                this.arguments = new ArrayList<>();
            }
            this.arguments.addAll(arguments);
            return this;
        }

        /**
         * Add a variable list of arguments to the current collection.
         *
         * @param arguments The task arguments to add
         */
        public Builder arguments(String... arguments) {
            // A null array makes Arrays.asList throw a NullPointerException instead of being
            // ignored like a null collection. A call with no values still creates the list, so the
            // task gets [] rather than null.
            return arguments(Arrays.asList(arguments));
        }

        /**
         * Clear any current arguments.
         */
        public Builder clearArguments() {
            // The list is emptied, not reset to null, so a task built afterwards has an empty
            // argument list that is still serialized.
            if (this.arguments != null) {
                this.arguments.clear();
            }
            return this;
        }

        /**
         * Specify that a task will have files downloaded from the same namespace
         * that the task itself is a member of, before execution.
         *
         * @param objectNamePattern The file name pattern for the file(s) to be downloaded
         */
        public Builder inputFromTaskNamespace(String objectNamePattern) {
            // buildUnchecked skips validation of this single input. It is checked later through
            // the @Valid element constraint when the task is validated. Without a required flag,
            // the TaskInput builder's own default applies.
            return input(TaskInput.builder()
                    .source(TaskInputSource.TASK_NAMESPACE)
                    .objectNamePattern(objectNamePattern)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files downloaded from the same namespace
         * that the task itself is a member of, before execution.
         *
         * @param objectNamePattern The file name pattern for the file(s) to be downloaded
         * @param required whether the input is required
         */
        public Builder inputFromTaskNamespace(String objectNamePattern, boolean required) {
            return input(TaskInput.builder()
                    .source(TaskInputSource.TASK_NAMESPACE)
                    .objectNamePattern(objectNamePattern)
                    .required(required)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files downloaded from a specified namespace before execution.
         * See also {@link #inputFromNamespace(String, String, boolean)}.
         *
         * @param namespace The source namespace
         * @param objectNamePattern The filename pattern for the file(s) to be downloaded
         */
        public Builder inputFromNamespace(String namespace, String objectNamePattern) {
            // OTHER_NAMESPACE is the only input source that sets an explicit namespace. The input
            // is validated with the task, as above.
            return input(TaskInput.builder()
                    .source(TaskInputSource.OTHER_NAMESPACE)
                    .namespace(namespace)
                    .objectNamePattern(objectNamePattern)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files downloaded from a specified namespace before execution.
         *
         * @param namespace The source namespace
         * @param objectNamePattern The filename pattern for the file(s) to be downloaded
         * @param required whether the input is required
         */
        public Builder inputFromNamespace(String namespace, String objectNamePattern, boolean required) {
            return input(TaskInput.builder()
                    .source(TaskInputSource.OTHER_NAMESPACE)
                    .namespace(namespace)
                    .objectNamePattern(objectNamePattern)
                    .required(required)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files which match a filename pattern uploaded from the worker execution directory after execution.
         *
         * @param filePattern the filename pattern of the files to be uploaded once the task has executed
         */
        public Builder outputFromWorkerDirectory(String filePattern) {
            // buildUnchecked defers validation of this output to the task's @Valid element
            // constraint. Without a required flag, the TaskOutput builder's default applies.
            return output(TaskOutput.builder()
                    .source(TaskOutputSource.WORKER_DIRECTORY)
                    .filePattern(filePattern)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files which match a filename pattern uploaded from the worker execution directory after execution.
         *
         * @param filePattern the filename pattern of the files to be uploaded once the task has executed
         * @param required whether the output is required
         */
        public Builder outputFromWorkerDirectory(String filePattern, boolean required) {
            return output(TaskOutput.builder()
                    .source(TaskOutputSource.WORKER_DIRECTORY)
                    .filePattern(filePattern)
                    .required(required)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files which match a filename pattern uploaded from a directory after execution.
         *
         * @param directoryName the directory name within the worker work directory
         * @param filePattern the filename pattern of the files to be uploaded once the task has executed
         */
        public Builder outputFromDirectory(String directoryName, String filePattern) {
            // OTHER_DIRECTORY is the only output source that sets a directoryName. The name is
            // taken as relative to the worker work directory.
            return output(TaskOutput.builder()
                    .source(TaskOutputSource.OTHER_DIRECTORY)
                    .directoryName(directoryName)
                    .filePattern(filePattern)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have files which match a filename pattern uploaded from a directory after execution.
         *
         * @param directoryName the directory name within the worker work directory
         * @param filePattern the filename pattern of the files to be uploaded once the task has executed
         * @param required whether the output is required
         */
        public Builder outputFromDirectory(String directoryName, String filePattern, boolean required) {
            return output(TaskOutput.builder()
                    .source(TaskOutputSource.OTHER_DIRECTORY)
                    .directoryName(directoryName)
                    .filePattern(filePattern)
                    .required(required)
                    .buildUnchecked());
        }

        /**
         * Specify that a task will have the process output uploaded from the worker after execution.
         * This output will be uploaded even if the task fails.
         */
        public Builder outputFromTaskProcess() {
            // Process output takes no file pattern or directory. The uploadOnFailed flag is what
            // keeps this output when the task fails.
            return output(TaskOutput.builder()
                    .source(TaskOutputSource.PROCESS_OUTPUT)
                    .uploadOnFailed(true)
                    .buildUnchecked());
        }

    }

}
