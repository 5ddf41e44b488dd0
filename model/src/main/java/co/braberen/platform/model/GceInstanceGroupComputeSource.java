/*
 * Holds the settings for provisioning instances from a GCE instance group. It is created through a
 * Lombok builder tied to ValidatedBuilder, and then read through the GceComputeSource methods.
 * Identity and status fields are outside the builder and are filled in through setters afterwards.
 * Every instance shares one fixed traits object and reports its single credential as a one-element
 * set.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;

import com.fasterxml.jackson.annotation.JsonClassDescription;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.Singular;
import lombok.ToString;

/**
 * Represents a GCE Instance Group from which instances can be provisioned
 */
@JsonTitle("GCE Instance Group Compute Source")
@JsonClassDescription("Details needed for provisioning instances within a GCE instance group")
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode(callSuper = false)
@ToString
public class GceInstanceGroupComputeSource implements GceComputeSource {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance: the group can scale out and restart, but cannot stop and start,
     * and is not self-maintained.
     */
    private static final ComputeSourceTraits TRAITS =
            ComputeSourceTraits.builder()
                    .canScaleOut(true)
                    .canStopStart(false)
                    .canRestart(true)
                    .isSelfMaintained(false)
                    .build();

    @Setter
    private String id;

    @Setter
    private String createdFromId;

    @Setter
    private String name;

    private String credential;

    @Setter
    private int limit;

    /**
     * Stays true unless the constructor receives a non-null Boolean, so a builder that never sets
     * this flag still yields public IPs.
     */
    @Setter
    private boolean assignPublicIp = true;

    @Setter
    private String userData;

    /**
     * The type-use annotations apply the tag key and value constraints to each map entry.
     */
    @Setter
    private Map<@InstanceTagKey String, @InstanceTagValue String> instanceTags;

    private String sshKeys;

    private String project;

    private String region;

    private String zone;

    @Setter
    private String machineType;

    @Setter
    private String image;

    private String network;

    private String subnetwork;

    private boolean preemptible;

    private String acceleratorType;

    private int acceleratorCount;

    @Setter
    private ComputeSourceStatus status;

    @Setter
    private String statusMessage;

    @Setter
    private ComputeSourceExhaustionStatus exhaustionStatus;

    @Setter
    private Instant expectedExhaustionTermination;

    /**
     * Lombok names the generated build method buildUnchecked. The id, createdFromId, status,
     * statusMessage and exhaustion fields are not parameters here, so neither the builder nor
     * toBuilder carries them, and a copy made through toBuilder loses them.
     */
    @lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
    public GceInstanceGroupComputeSource(
            String name,
            String credential,
            int limit,
            Boolean assignPublicIp,
            String userData,
            @Singular Map<String, String> instanceTags,
            String sshKeys,
            String project,
            String region,
            String zone,
            String machineType,
            String image,
            String network,
            String subnetwork,
            boolean preemptible,
            String acceleratorType,
            int acceleratorCount
    ) {
        this.name = name;
        this.credential = credential;
        this.limit = limit;
        this.userData = userData;
        // Through the builder this is the read-only map built by @Singular, and it is replaced
        // rather than changed when the setter is used.
        this.instanceTags = instanceTags;
        this.project = project;
        this.sshKeys = sshKeys;
        this.region = region;
        this.zone = zone;
        this.machineType = machineType;
        this.image = image;
        this.network = network;
        this.subnetwork = subnetwork;
        this.preemptible = preemptible;
        this.acceleratorType = acceleratorType;
        this.acceleratorCount = acceleratorCount;

        // Null means "not given". For example, passing Boolean.FALSE stores false, while passing
        // null keeps the default of true.
        if (assignPublicIp != null) {
            this.assignPublicIp = assignPublicIp;
        }
    }

    @Override
    public ComputeSourceTraits getTraits() {
        return TRAITS;
    }

    @Override
    public Set<String> getCredentials() {
        // If credential is null, the result is a one-element set containing null, not an empty
        // set.
        return Collections.singleton(credential);
    }

    /**
     * Builder class for GceInstanceGroupComputeSource. Lombok's {@code @Singular} supplies
     * {@code instanceTag}, {@code instanceTags} (which appends) and {@code clearInstanceTags}; the
     * built map is read-only, keeping a repeated key's first position and its last value.
     */
    public static class Builder extends ValidatedBuilder<GceInstanceGroupComputeSource> {
    }
}
