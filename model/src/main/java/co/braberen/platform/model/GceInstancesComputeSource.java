/*
 * Describes a GCE source of distinct instances, which GceInstancesComputeSourceValidator checks as
 * a whole. The Lombok builder goes through the explicit constructor, so only user-supplied fields
 * can be set that way. The system-managed fields are left for setters or deserialization through
 * the private no-arg constructor. Traits come from one shared constant, and the source reports its
 * single credential name for the Credentialed unions.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;
import co.braberen.platform.model.validation.customvalidators.GceInstancesComputeSourceValidator;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Instant;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Singular;

/**
 * A set of distinct GCE instances, with a limit on the number that can be provisioned.
 */
@JsonTitle("GCE Instances Compute Source")
@JsonClassDescription("Details needed for provisioning distinct instances from GCE")
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@ValidatedBy(GceInstancesComputeSourceValidator.class)
public class GceInstancesComputeSource implements GceComputeSource {

    private static final long serialVersionUID = 1L;

    /**
     * One shared instance serves every source of this type.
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

    private String credential;

    /**
     * A primitive, so it is 0 after no-arg construction until it is set.
     */
    private int limit;

    /**
     * When true, the limit (1..1000) is also the minimum number of instances to provision.
     */
    @JsonTitle("Specify Minimum")
    @JsonPropertyDescription("Treat the limit as the minimum number of instances to provision")
    private boolean specifyMinimum;

    /**
     * The initializer applies both to the no-arg constructor and to the builder path. For example,
     * a builder call without assignPublicIp passes null and the field stays true, while
     * .assignPublicIp(false) stores false.
     */
    private boolean assignPublicIp = true;

    private String userData;

    /**
     * The type-use annotations have each key and each value validated on its own.
     */
    private Map<@InstanceTagKey String, @InstanceTagValue String> instanceTags;

    private String sshKeys;

    private String project;

    private String region;

    private String zone;

    private String machineType;

    private String image;

    private String network;

    private String subnetwork;

    private boolean preemptible;

    private String acceleratorType;

    private int acceleratorCount;

    private ComputeSourceStatus status;

    private String statusMessage;

    private ComputeSourceExhaustionStatus exhaustionStatus;

    private Instant expectedExhaustionTermination;

    /**
     * The builder leaves id, createdFromId and the status fields unset. A null assignPublicIp
     * keeps the default of true.
     */
    @lombok.Builder(builderClassName = "Builder", toBuilder = true, buildMethodName = "buildUnchecked")
    public GceInstancesComputeSource(String name, String credential, int limit, boolean specifyMinimum,
            Boolean assignPublicIp, String userData, @Singular Map<String, String> instanceTags, String sshKeys,
            String project, String region, String zone, String machineType, String image, String network,
            String subnetwork, boolean preemptible, String acceleratorType, int acceleratorCount) {
        this.name = name;
        this.credential = credential;
        this.limit = limit;
        this.specifyMinimum = specifyMinimum;
        this.userData = userData;
        // With @Singular, the builder collects entries one at a time and always passes a map,
        // empty when no tags were added.
        this.instanceTags = instanceTags;
        this.sshKeys = sshKeys;
        this.project = project;
        this.region = region;
        this.zone = zone;
        this.machineType = machineType;
        this.image = image;
        this.network = network;
        this.subnetwork = subnetwork;
        this.preemptible = preemptible;
        this.acceleratorType = acceleratorType;
        this.acceleratorCount = acceleratorCount;

        // Unboxing a null Boolean into the primitive field would throw NullPointerException, so
        // the default is kept instead.
        if (assignPublicIp != null)
            this.assignPublicIp = assignPublicIp;
    }

    @Override
    public ComputeSourceTraits getTraits() {
        return TRAITS;
    }

    @Override
    public Set<String> getCredentials() {
        // A one-element set of the credential name, which Credentialed.combineCredentials merges
        // with those of other objects.
        return Collections.singleton(credential);
    }

    /**
     * Lombok fills this declared class with the builder setters and buildUnchecked, and
     * ValidatedBuilder is typed to the source it builds.
     */
    public static class Builder extends ValidatedBuilder<GceInstancesComputeSource> {
    }

}
