package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;

import com.fasterxml.jackson.annotation.JsonClassDescription;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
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
     * One shared instance serves every source of this type.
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

    @Setter
    private boolean assignPublicIp = true;

    @Setter
    private String userData;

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
     * The builder leaves id, createdFromId, status, statusMessage and the exhaustion fields unset;
     * they are set afterwards through setters.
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

        // A null flag means the builder never set it, so the field keeps its default of true;
        // assigning it directly would fail unboxing null.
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
        // A null credential gives a set holding a single null.
        return Collections.singleton(credential);
    }

    /**
     * Builder class for GceInstanceGroupComputeSource
     */
    public static class Builder extends ValidatedBuilder<GceInstanceGroupComputeSource> {

        /**
         * Parallel lists that are always created and appended together, so one null check covers
         * both and index i pairs a key with its value.
         */
        private ArrayList<String> instanceTags$key;
        private ArrayList<String> instanceTags$value;

        Builder() {
        }

        public Builder instanceTag(String instanceTagKey, String instanceTagValue) {
            if (instanceTags$key == null) {
                instanceTags$key = new ArrayList<>();
                instanceTags$value = new ArrayList<>();
            }

            instanceTags$key.add(instanceTagKey);
            instanceTags$value.add(instanceTagValue);
            return this;
        }

        /**
         * Appends to any tags already added rather than replacing them; only a null map is
         * rejected.
         */
        public Builder instanceTags(Map<? extends String, ? extends String> instanceTags) {
            if (instanceTags == null) {
                throw new NullPointerException("instanceTags cannot be null");
            }
            if (instanceTags$key == null) {
                instanceTags$key = new ArrayList<>();
                instanceTags$value = new ArrayList<>();
            }

            for (Map.Entry<? extends String, ? extends String> entry : instanceTags.entrySet()) {
                instanceTags$key.add(entry.getKey());
                instanceTags$value.add(entry.getValue());
            }
            return this;
        }

        /**
         * Clearing keeps the lists, so a later build yields an empty map.
         */
        public Builder clearInstanceTags() {
            if (instanceTags$key != null) {
                instanceTags$key.clear();
                instanceTags$value.clear();
            }
            return this;
        }

        @SuppressWarnings("Java9CollectionFactory")
        @Override
        public GceInstanceGroupComputeSource buildUnchecked() {

            Map<String, String> instanceTags;
            switch (instanceTags$key == null ? 0 : instanceTags$key.size()) {
                case 0:
                    instanceTags = Collections.emptyMap();
                    break;
                case 1:
                    instanceTags = Collections.singletonMap(instanceTags$key.get(0), instanceTags$value.get(0));
                    break;
                default:
                    // Sizes the map so n entries fit without a rehash at the 0.75 load factor,
                    // e.g. 6 tags give 1 + 6 + 1 = 8 slots (8 × 0.75 = 6). Very large counts use
                    // Integer.MAX_VALUE so the sum cannot overflow.
                    instanceTags = new LinkedHashMap<>(instanceTags$key.size() < 1073741824
                            ? 1 + instanceTags$key.size() + (instanceTags$key.size() - 3) / 3 : Integer.MAX_VALUE);
                    // A repeated key keeps its first position but takes the last value added for
                    // it.
                    for (int $i = 0; $i < instanceTags$key.size(); $i++)
                        instanceTags.put(instanceTags$key.get($i), instanceTags$value.get($i));
                    // Every branch yields a read-only map, so the built instance's tags cannot be
                    // changed through the map, only by replacing it via the setter.
                    instanceTags = Collections.unmodifiableMap(instanceTags);
            }

            return new GceInstanceGroupComputeSource(name, credential, limit, assignPublicIp, userData,
                    instanceTags, sshKeys, project, region, zone, machineType, image, network, subnetwork,
                    preemptible, acceleratorType, acceleratorCount);
        }
    }
}
