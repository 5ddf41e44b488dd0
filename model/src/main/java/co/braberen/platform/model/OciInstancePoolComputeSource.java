/*
 * Holds the settings for provisioning instances in an OCI instance pool, plus status fields, with
 * Lombok generating accessors, equals, hashCode and toString. Callers build instances through
 * Builder, which collects values, turns the paired tag lists into an immutable map in
 * buildUnchecked, calls the public constructor and then applies the flex values through setters.
 * toBuilder goes the other way, copying user-supplied fields back into a fresh Builder so a
 * variant can be built. Every instance returns the same shared TRAITS object, so capabilities do
 * not vary per source.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonSchemaIgnore;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

/**
 * {@link ComputeSource} for OCI Instance Pool.
 */
@Data
@NoArgsConstructor(access = PRIVATE)
@JsonTitle("OCI Instance Pool Compute Source")
@JsonClassDescription("Details needed for provisioning instances within an OCI Instance Pool")
public class OciInstancePoolComputeSource implements OciComputeSource {

    private static final long serialVersionUID = 1L;

    /**
     * One immutable traits object shared by all instances and returned unchanged by getTraits.
     */
    private static final ComputeSourceTraits TRAITS = ComputeSourceTraits.builder()
        .canScaleOut(true)
        .canStopStart(true)
        .canRestart(true)
        .isSelfMaintained(true)
        .build();

    private String id;
    private String createdFromId;
    private String name;
    private String credential;
    private String sshKey;
    private String region;
    private String availabilityDomain;
    private String compartmentId;
    private String imageId;
    private String shape;
    private Float flexOcpus;
    private Float flexRam;
    private String subnetId;
    /**
     * Primitive, so a builder that never calls limit produces 0 rather than null.
     */
    private int limit;
    /**
     * Defaults to true; the constructor only overwrites it for a non-null argument, so omitting
     * assignPublicIp on the builder still yields true.
     */
    private boolean assignPublicIp = true;
    @JsonPropertyDescription("Provision the instances within a cluster network")
    @JsonTitle("Create Cluster Network")
    private Boolean createClusterNetwork;
    private String userData;
    /**
     * When built through Builder this is never null and is unmodifiable: an empty map, a singleton
     * map or a wrapped LinkedHashMap.
     */
    private Map<@InstanceTagKey String, @InstanceTagValue String> instanceTags;
    
    // ----- SYSTEM-GENERATED FIELDS ----------------------------------------------------------------------------------

    @JsonSchemaIgnore
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String clusterNetworkId;

    /**
     * Like clusterNetworkId, this has no Builder counterpart, so toBuilder does not carry it over.
     */
    @JsonSchemaIgnore
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    private String instancePoolId;

    private ComputeSourceStatus status;

    private String statusMessage;

    private ComputeSourceExhaustionStatus exhaustionStatus;

    private Instant expectedExhaustionTermination;

    /**
     * Sets every user-facing field except flexOcpus and flexRam; id, createdFromId and the
     * system-generated and status fields stay null.
     */
    public OciInstancePoolComputeSource(
            final String name,
            final String credential,
            final String sshKey,
            final String region,
            final String availabilityDomain,
            final String compartmentId,
            final String imageId,
            final String shape,
            final String subnetId,
            final int limit,
            final Boolean assignPublicIp,
            final Boolean createClusterNetwork,
            final String userData,
            final Map<String, String> instanceTags) {
        this.name = name;
        this.credential = credential;
        this.sshKey = sshKey;
        this.region = region;
        this.availabilityDomain = availabilityDomain;
        this.compartmentId = compartmentId;
        this.imageId = imageId;
        this.shape = shape;
        this.subnetId = subnetId;
        this.limit = limit;
        this.createClusterNetwork = createClusterNetwork;
        this.userData = userData;
        this.instanceTags = instanceTags;
        // A null argument means "not chosen", keeping the field's default true instead of unboxing
        // null.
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
        // Always a one-element set; a null credential gives a set holding null, not an empty set.
        return Collections.singleton(credential);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies only the fields Builder knows; id, createdFromId, clusterNetworkId, instancePoolId
     * and the status fields are lost when the result is rebuilt.
     */
    public Builder toBuilder() {
        final Builder builder = new Builder()
            .name(name)
            .credential(credential)
            .sshKey(sshKey)
            .region(region)
            .availabilityDomain(availabilityDomain)
            .compartmentId(compartmentId)
            .imageId(imageId)
            .shape(shape)
            .flexOcpus(flexOcpus)
            .flexRam(flexRam)
            .subnetId(subnetId)
            .limit(limit)
            .assignPublicIp(assignPublicIp)
            .createClusterNetwork(createClusterNetwork)
            .userData(userData);
        // Builder.instanceTags throws on null, and the field can be null on an instance made by
        // the private no-arg constructor or setInstanceTags(null), so the call is skipped then.
        if (instanceTags != null) {
            builder.instanceTags(instanceTags);
        }
        return builder;
    }

    /**
     * Collects values without validation; buildUnchecked assembles the instance, and any checking
     * belongs to the inherited ValidatedBuilder logic.
     */
    public static class Builder extends ValidatedBuilder<OciInstancePoolComputeSource> {
        private String name;
        private String credential;
        private String sshKey;
        private String region;
        private String availabilityDomain;
        private String compartmentId;
        private String imageId;
        private String shape;
        private Float flexOcpus;
        private Float flexRam;
        private String subnetId;
        private int limit;
        private Boolean assignPublicIp;
        private Boolean createClusterNetwork;
        private String userData;
        /**
         * Parallel lists: index i of instanceTagKeys pairs with index i of instanceTagValues. Both
         * are created, appended and cleared together so their sizes always match.
         */
        private ArrayList<String> instanceTagKeys;
        private ArrayList<String> instanceTagValues;

        Builder() {
        }

        public Builder name(final String name) {
            this.name = name;
            return this;
        }

        public Builder credential(final String credential) {
            this.credential = credential;
            return this;
        }

        public Builder sshKey(final String sshKey) {
            this.sshKey = sshKey;
            return this;
        }

        public Builder region(final String region) {
            this.region = region;
            return this;
        }

        public Builder availabilityDomain(final String availabilityDomain) {
            this.availabilityDomain = availabilityDomain;
            return this;
        }
        
        public Builder compartmentId(final String compartmentId) {
            this.compartmentId = compartmentId;
            return this;
        }

        public Builder imageId(final String imageId) {
            this.imageId = imageId;
            return this;
        }

        public Builder shape(final String shape) {
            this.shape = shape;
            return this;
        }

        public Builder flexOcpus(final Float flexOcpus) {
            this.flexOcpus = flexOcpus;
            return this;
        }

        public Builder flexRam(final Float flexRam) {
            this.flexRam = flexRam;
            return this;
        }

        public Builder subnetId(final String subnetId) {
            this.subnetId = subnetId;
            return this;
        }

        public Builder limit(final int limit) {
            this.limit = limit;
            return this;
        }

        public Builder assignPublicIp(final Boolean assignPublicIp) {
            this.assignPublicIp = assignPublicIp;
            return this;
        }

        public Builder createClusterNetwork(final Boolean createClusterNetwork) {
            this.createClusterNetwork = createClusterNetwork;
            return this;
        }
        
        public Builder userData(final String userData) {
            this.userData = userData;
            return this;
        }

        /**
         * Appends rather than replaces, so duplicate keys are kept here; at build the later value
         * wins, e.g. instanceTag("a","1").instanceTag("a","2") yields {a=2} with "a" in its first
         * position.
         */
        public Builder instanceTag(final String instanceTagKey, final String instanceTagValue) {
            if (instanceTagKeys == null) {
                instanceTagKeys = new ArrayList<>();
                instanceTagValues = new ArrayList<>();
            }
            instanceTagKeys.add(instanceTagKey);
            instanceTagValues.add(instanceTagValue);
            return this;
        }

        /**
         * Adds the map's entries after any tags already collected, in the map's iteration order;
         * it does not drop earlier tags.
         */
        public Builder instanceTags(final Map<? extends String, ? extends String> instanceTags) {
            if (instanceTags == null) {
                throw new NullPointerException("instanceTags cannot be null");
            }
            if (this.instanceTagKeys == null) {
                this.instanceTagKeys = new ArrayList<>();
                this.instanceTagValues = new ArrayList<>();
            }
            for (final Map.Entry<? extends String, ? extends String> entry : instanceTags.entrySet()) {
                this.instanceTagKeys.add(entry.getKey());
                this.instanceTagValues.add(entry.getValue());
            }
            return this;
        }

        /**
         * Empties the lists but keeps them allocated; the size-0 case in buildUnchecked then
         * produces an empty map.
         */
        public Builder clearInstanceTags() {
            if (instanceTagKeys != null) {
                instanceTagKeys.clear();
                instanceTagValues.clear();
            }
            return this;
        }

        @Override
        public OciInstancePoolComputeSource buildUnchecked() {
            Map<String, String> instanceTags;
            // A null list (no tag ever added) and a cleared list both take the empty-map branch.
            switch (instanceTagKeys == null? 0 : instanceTagKeys.size()) {
                case 0:
                    instanceTags = Collections.emptyMap();
                    break;
                case 1:
                    instanceTags = Collections.singletonMap(instanceTagKeys.get(0), instanceTagValues.get(0));
                    break;
                default:
                    // Capacity is about four thirds of the entry count so all entries fit under
                    // the default 0.75 load factor, e.g. 6 tags gives 1 + 6 + 1 = 8 and 2 tags
                    // gives 1 + 2 + 0 = 3 (integer division truncates -1/3 to 0). At 2^30 or more
                    // entries the formula would overflow, so Integer.MAX_VALUE is used instead.
                    instanceTags = new LinkedHashMap<String, String>(instanceTagKeys.size() < 1073741824? 1 + instanceTagKeys.size() + (instanceTagKeys.size() - 3) / 3 : Integer.MAX_VALUE);
                    for (int i = 0; i < instanceTagKeys.size(); i++) {
                        instanceTags.put(instanceTagKeys.get(i), instanceTagValues.get(i));
                    }
                    // The map is newly built from the lists, so later changes to this builder do
                    // not reach a source already built.
                    instanceTags = Collections.unmodifiableMap(instanceTags);
            }
            // The constructor takes neither flexOcpus nor flexRam.
            final OciInstancePoolComputeSource source = new OciInstancePoolComputeSource(name, credential, sshKey,
                    region, availabilityDomain, compartmentId, imageId, shape, subnetId, limit, assignPublicIp,
                    createClusterNetwork, userData, instanceTags);
            // Must run after construction; skipping these setters would leave both flex values
            // null on every built source.
            source.setFlexOcpus(flexOcpus);
            source.setFlexRam(flexRam);
            return source;
        }

        @Override
        public String toString() {
            // Prints tags as the two raw lists, not as a map, so duplicate keys and cleared lists
            // show exactly as collected.
            return "OciInstancePoolComputeSource.Builder(name=" + this.name + ", credential=" + this.credential
                    + ", sshKey=" + this.sshKey + ", region=" + this.region + ", availabilityDomain="
                    + this.availabilityDomain + ", compartmentId=" + this.compartmentId + ", imageId=" + this.imageId
                    + ", shape=" + this.shape + ", flexOcpus=" + this.flexOcpus + ", flexRam=" + this.flexRam
                    + ", subnetId=" + this.subnetId + ", limit=" + this.limit
                    + ", assignPublicIp=" + this.assignPublicIp + ", createClusterNetwork=" + this.createClusterNetwork
                    + ", userData=" + this.userData + ", instanceTags$key=" + instanceTagKeys + ", instanceTags$value="
                    + instanceTagValues + ")";
        }
    }
}
