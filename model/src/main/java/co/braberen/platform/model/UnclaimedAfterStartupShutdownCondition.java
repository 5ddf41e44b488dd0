package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Duration;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Set a delay after startup before rechecking for claimed workers.
 *
 * <p>If no workers are claimed at the delay, then the worker pool is shut down.
 */
@Getter
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@Setter
@JsonTitle("Unclaimed After Startup Shutdown Condition")
@JsonClassDescription("Shutdown the worker pool if no workers have been claimed since startup")
public class UnclaimedAfterStartupShutdownCondition implements WorkerPoolShutdownCondition {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @JsonTitle("Delay")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The duration to wait after the startup of the worker pool.")
    @NotNull
    private Duration delay;

    /**
     * Builder filled in by Lombok; validation on build is provided by {@link ValidatedBuilder}.
     */
    public static class Builder extends ValidatedBuilder<UnclaimedAfterStartupShutdownCondition> {
    }
}
