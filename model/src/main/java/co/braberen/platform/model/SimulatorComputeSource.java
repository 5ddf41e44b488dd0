/*
 * Holds the settings for a compute source whose instances are simulated instead of provisioned: a
 * region, instance type and image, an instance limit, startup and shutdown times in seconds with
 * random variance multipliers, and a per-second chance of unexpected termination. Instances come
 * from the Lombok builder, whose build method is named buildUnchecked, or from the private
 * no-argument constructor. Both paths keep the sim defaults for region, instance type and image
 * unless a non-null value replaces them. Provider, subregion, user data and instance tags have no
 * meaning here, so their getters return null and their setters discard what they are given.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonSchemaIgnore;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Instant;
import java.util.Map;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * A compute source that simulates the provisioning of instances.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Data
@JsonTitle("Simulator Compute Source")
@JsonClassDescription("Details needed for simulating the provisioning of instances")
public class SimulatorComputeSource implements ComputeSource {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Defaults for the three placement fields, used both by the field initializers and by the
     * constructor's null checks, so a source built without these values still reports usable
     * strings.
     */
    private static final String DEFAULT_SIMULATED_REGION_ID = "sim-region";
    private static final String DEFAULT_SIMULATED_INSTANCE_TYPE = "sim-instance";
    private static final String DEFAULT_SIMULATED_IMAGE_ID = "sim-image";

    /**
     * One traits object shared by every simulator source and returned from getTraits: a simulator
     * can scale out, stop and start, and restart, but is not self-maintained.
     */
    private static final ComputeSourceTraits TRAITS = ComputeSourceTraits.builder()
            .canScaleOut(true)
            .canStopStart(true)
            .canRestart(true)
            .isSelfMaintained(false)
            .build();

    private String id;

    private String createdFromId;

    private String name;

    /**
     * The initializer also covers the private no-argument constructor, since field initializers
     * run before the body of every constructor.
     */
    @Getter(onMethod_ = @JsonPropertyDescription("The simulated region, can be set to any non-blank value"))
    private String region = DEFAULT_SIMULATED_REGION_ID;

    @Getter(onMethod_ = @JsonPropertyDescription("The simulated instanceType, can be set to any non-blank value"))
    private String instanceType = DEFAULT_SIMULATED_INSTANCE_TYPE;

    @Getter(onMethod_ = @JsonPropertyDescription("The simulated imageId, can be set to any non-blank value"))
    private String imageId = DEFAULT_SIMULATED_IMAGE_ID;

    /**
     * No range constraint is declared here, so any int, including zero or a negative number, is
     * stored unchanged by the constructor.
     */
    private int limit;

    @Min(0)
    @JsonTitle("Instance Startup Time")
    @JsonPropertyDescription("The simulated startup time for an instance in seconds")
    private int instanceStartupTimeSeconds;

    @Min(0)
    @Max(1)
    @JsonTitle("Instance Startup Time Variance")
    @JsonPropertyDescription("A variance multiplier (from 0 to 1) applied randomly to the instance startup time")
    private float instanceStartupTimeVariance;

    @Min(0)
    @JsonTitle("Instance Shutdown Time")
    @JsonPropertyDescription("The simulated stop or shutdown time for an instance in seconds")
    private int instanceShutdownTimeSeconds;

    @Min(0)
    @Max(1)
    @JsonTitle("Instance Shutdown Time Variance")
    @JsonPropertyDescription("A variance multiplier (from 0 to 1) applied randomly to the instance stop or shutdown time")
    private float instanceShutdownTimeVariance;

    @Min(0)
    @Max(1)
    @JsonTitle("Instance Termination Probability")
    @JsonPropertyDescription("The probability (from 0 to 1) that any instance will be"
            + " unexpectedly terminated in any given second")
    private float unexpectedInstanceTerminationProbabilityPerSecond;

    /**
     * Status, its message, exhaustion status and expected exhaustion time describe the source's
     * current condition and are not inputs to the builder.
     */
    private ComputeSourceStatus status;

    private String statusMessage;

    private ComputeSourceExhaustionStatus exhaustionStatus;

    private Instant expectedExhaustionTermination;

    // Instance Methods
    //==========================================================================

    /**
     * Simulator compute source constructor.
     * 
     * @param name                                              Name for the
     *                                                          compute source
     * @param region                                            The region that
     *                                                          compute can be
     *                                                          provisioned in
     * @param instanceType                                      The type of
     *                                                          instance that
     *                                                          can be
     *                                                          provisioned
     * @param imageId                                           The image ID
     *                                                          for
     *                                                          provisioned
     *                                                          instances
     * @param limit                                             The current
     *                                                          limit for
     *                                                          provisioned
     *                                                          instances
     * @param instanceStartupTimeSeconds                        Number of
     *                                                          seconds for the
     *                                                          simulated
     *                                                          startup of an
     *                                                          instance
     * @param instanceStartupTimeVariance                       A multiplier
     *                                                          the 
     *                                                          simulated
     *                                                          startup time is
     *                                                          randomly scaled
     *                                                          by
     * @param instanceShutdownTimeSeconds                       Number of
     *                                                          seconds for the
     *                                                          simulated
     *                                                          shutdown of an
     *                                                          instance
     * @param instanceShutdownTimeVariance                      A multiplier
     *                                                          the 
     *                                                          simulated
     *                                                          shutdown time
     *                                                          is randomly
     *                                                          scaled by
     * @param unexpectedInstanceTerminationProbabilityPerSecond How likely an
     *                                                          instance is to
     *                                                          be unexpectedly
     *                                                          terminated in
     *                                                          any given second
     */
    @lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
    public SimulatorComputeSource(String name, String region, 
            String instanceType, String imageId,
            int limit, 
            int instanceStartupTimeSeconds,
            float instanceStartupTimeVariance,
            int instanceShutdownTimeSeconds,
            float instanceShutdownTimeVariance, 
            float unexpectedInstanceTerminationProbabilityPerSecond) {
        // Because toBuilder reads back only these constructor parameters, a copy made with
        // toBuilder starts with id, createdFromId and the status fields unset, even if the
        // original had them.
        this.name = name;
        this.limit = limit;
        this.instanceStartupTimeSeconds = instanceStartupTimeSeconds;
        this.instanceStartupTimeVariance = instanceStartupTimeVariance;
        this.instanceShutdownTimeSeconds = instanceShutdownTimeSeconds;
        this.instanceShutdownTimeVariance = instanceShutdownTimeVariance;
        this.unexpectedInstanceTerminationProbabilityPerSecond = unexpectedInstanceTerminationProbabilityPerSecond;

        // Keep the simulated defaults where no value is given
        if (region != null) {
            this.region = region;
        }

        if (instanceType != null) {
            this.instanceType = instanceType;
        }

        if (imageId != null) {
            this.imageId = imageId;
        }

    }

    @Override
    public ComputeSourceTraits getTraits() {
        // Every instance returns the same static object.
        return TRAITS;
    }

    @Override
    public CloudProvider getProvider() {
        // A simulator has no cloud provider, so callers get null here and need to allow for it.
        return null;
    }

    @JsonSchemaIgnore
    @Override
    public String getSubregion() {
        return null;
    }

    @JsonSchemaIgnore
    @Override
    public String getUserData() {
        return null;
    }

    /**
     * Discards the value, which keeps getUserData returning null after any call; there is no
     * userData field to store it in.
     */
    @Override
    public void setUserData(String userData) {
        // Always NOOP as this is not used on Simulator sources
    }

    @JsonSchemaIgnore
    @Override
    public Map<String, String> getInstanceTags() {
        return null;
    }

    /**
     * Discards the map for the same reason, so getInstanceTags keeps returning null.
     */
    @Override
    public void setInstanceTags(Map<String, String> instanceTags) {
        // Always NOOP as this is not used on Simulator sources
    }

    /**
     * Declaring the class lets Lombok fill in the builder's fields and setter-style methods while
     * the class itself extends ValidatedBuilder; the generated build method is named
     * buildUnchecked.
     */
    public static class Builder extends ValidatedBuilder<SimulatorComputeSource> {
    }

}
