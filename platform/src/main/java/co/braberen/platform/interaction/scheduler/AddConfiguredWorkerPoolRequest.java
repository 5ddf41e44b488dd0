/*
 * Holds the input for adding a configured worker pool: a required name, plus a token time-to-live
 * and pool properties. Lombok generates the builder, and its build method is named buildUnchecked.
 */
package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.ConfiguredWorkerPoolProperties;
import co.braberen.platform.model.builders.ValidatedBuilder;

import java.time.Duration;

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
public class AddConfiguredWorkerPoolRequest {

    @NotNull
    private String name;

    /**
     * Carries no constraint, so it may be left null, as may properties.
     */
    private Duration tokenTtl;

    private ConfiguredWorkerPoolProperties properties;

    public static class Builder extends ValidatedBuilder<AddConfiguredWorkerPoolRequest> {
    }
}
