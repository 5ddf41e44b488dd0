package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.json.JsonSchemaIgnore;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;
import co.braberen.platform.model.validation.SystemGenerated;
import co.braberen.platform.model.validation.ValidationGroup;
import co.braberen.platform.model.validation.customvalidators.AwsFleetComputeSourceValidator;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Compute source that uses EC2 Fleet to provision AWS instances (either On-Demand or Spot).
 * <p>
 * The main provisioning parameters (such as the instance type) can be overridden with as many
 * <code>instanceOverrides</code> values as required.
 */

@Getter
@Setter
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@ToString
@JsonTitle("AWS Fleet Compute Source")
@JsonClassDescription("Details needed for provisioning instances using an AWS EC2 Fleet request")
@ValidatedBy(AwsFleetComputeSourceValidator.class)
public class AwsFleetComputeSource implements AwsComputeSource {

    /**
     * Version UID for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * Compute source ID
     */
    private String id;

    /**
     * ID of the template used to create this compute source
     */
    private String createdFromId;

    /**
     * The name of the compute source
     */
    private String name;

    /**
     * The name of the cloud credential used to access AWS
     */
    private String credential;

    /**
     * The AWS region to be used
     */
    private String region;

    /**
     * The AWS availability zone to be used
     */
    private String availabilityZone;

    /**
     * Security group ID
     */
    private String securityGroupId;

    /**
     * The AWS instance type to use, e.g. "t1.micro"
     */
    private String instanceType;

    /**
     * The image ID to use for the instances, e.g. "ami-e565ba8c"
     */
    private String imageId;

    /**
     * The limit for this compute source
     */
    private int limit;

    /**
     * Flag used to assign or not assign a public IP address
     */
    private boolean assignPublicIp = true;

    /**
     * A flag to instruct BrabeRen to create a cluster placement group that can be shared by all instances in a
     * PowerUp.
     */
    private Boolean createClusterPlacementGroup;

    /**
     * Create an Elastic Fabric Adapter for provisioned instances.
     */
    private Boolean createElasticFabricAdapter;

    /**
     * Enable detailed (1-minute sampling period) AWS CloudWatch Detailed Monitoring.
     */
    private Boolean enableDetailedMonitoring;

    /**
     * The name of an EC2 Key Pair to use.
     */
    private String keyName;

    /**
     * Arn for an IAM Role used to obtain instance permissions.
     */
    private String iamRoleArn;

    /**
     * Subnet ID.
     */
    private String subnetId;

    /**
     * The purchase option(s) that may be requested for instance provisioning. Must not be null.
     */
    @NotNull
    @JsonTitle("Instance Purchase Options")
    @JsonPropertyDescription("Determines which instance purchase options (On-Demand and/or Spot) are available " +
            "to AWS EC2 Fleet")
    private AwsFleetPurchaseOption purchaseOption;

    /**
     * Options related to provisioning On-Demand instances.
     */
    @Valid
    @JsonTitle("On-Demand Options")
    @JsonPropertyDescription("Options related to provisioning On-Demand instances")
    private AwsFleetOnDemandOptions onDemandOptions;

    /**
     * Options related to provisioning Spot instances.
     */
    @Valid
    @JsonTitle("Spot Options")
    @JsonPropertyDescription("Options related to provisioning Spot instances")
    private AwsFleetSpotOptions spotOptions;

    /**
     * Instance override parameters. The elements must not be null.
     */
    @JsonTitle("Instance Overrides")
    @JsonPropertyDescription("Extra instance provision options that can override the main parameters set in this " +
            "source")
    private List<@NotNull @Valid AwsFleetInstanceOverride> instanceOverrides;

    /**
     * Use EC2 Fleet's maintain-capacity request type, instead of BrabeRen's mechanism for replacing
     * terminated instances.
     */
    @JsonTitle("Maintain Capacity")
    @JsonPropertyDescription("Replace BrabeRen reprovision functionality with EC2 Fleet self-maintenance")
    private boolean maintainCapacity;

    /**
     * User data passed to each provisioned instance.
     */
    private String userData;

    /**
     * Tags to apply when provisioning instances.
     */
    private Map<@InstanceTagKey String, @InstanceTagValue String> instanceTags;

    /**
     * The ID of the EC2 Fleet
     */
    @SystemGenerated(groups = ValidationGroup.NewEntity.class)
    @JsonSchemaIgnore
    private String fleetId;

    // The status fields are set neither by the constructor nor by the builder, so they stay null
    // until a setter assigns them.
    private ComputeSourceStatus status;

    private String statusMessage;

    private ComputeSourceExhaustionStatus exhaustionStatus;

    private Instant expectedExhaustionTermination;

    /**
     * Constructor used by the Builder
     *
     * @param name The name of the compute source
     * @param credential The name of the cloud credential used to access AWS
     * @param region The AWS region to be used
     * @param availabilityZone The AWS availability zone to be used
     * @param securityGroupId The security group ID
     * @param instanceType The AWS instance type to use, e.g. "t1.micro"
     * @param imageId The image ID to use for the instances, e.g. "ami-e565ba8c"
     * @param limit The limit for this compute source
     * @param assignPublicIp Assign public IP addresses to instances provisioned using this source
     * @param createClusterPlacementGroup A flag to instruct BrabeRen to create a cluster placement group that can be shared by all instances in a PowerUp
     * @param enableDetailedMonitoring Enable detailed (1-minute sampling period) AWS CloudWatch Detailed Monitoring
     * @param keyName The name of an EC2 Key Pair to use
     * @param iamRoleArn Arn for an IAM Role used to obtain instance permissions
     * @param subnetId Subnet ID
     * @param purchaseOption Purchase option(s) available for instance provisioning
     * @param onDemandOptions Options related to provisioning On-Demand instances
     * @param spotOptions Options related to provisioning Spot instances
     * @param instanceOverrides Parameters that can be used to override the provision options for an instance
     * @param userData User data passed to each provisioned instance
     * @param instanceTags Tags to apply when provisioning instances
     */
    public AwsFleetComputeSource(
            String name,
            String credential,
            String region,
            String availabilityZone,
            String securityGroupId,
            String instanceType,
            String imageId,
            int limit,
            Boolean assignPublicIp,
            Boolean createClusterPlacementGroup,
            Boolean enableDetailedMonitoring,
            String keyName,
            String iamRoleArn,
            String subnetId,
            AwsFleetPurchaseOption purchaseOption,
            AwsFleetOnDemandOptions onDemandOptions,
            AwsFleetSpotOptions spotOptions,
            List<AwsFleetInstanceOverride> instanceOverrides,
            String userData,
            Map<String, String> instanceTags) {

        this.name = name;
        this.credential = credential;
        this.region = region;
        this.availabilityZone = availabilityZone;
        this.securityGroupId = securityGroupId;
        this.instanceType = instanceType;
        this.imageId = imageId;
        this.limit = limit;
        this.createClusterPlacementGroup = createClusterPlacementGroup;
        this.enableDetailedMonitoring = enableDetailedMonitoring;
        this.keyName = keyName;
        this.iamRoleArn = iamRoleArn;
        this.subnetId = subnetId;
        this.purchaseOption = purchaseOption;
        this.onDemandOptions = onDemandOptions;
        this.spotOptions = spotOptions;
        this.instanceOverrides = instanceOverrides;
        this.userData = userData;
        this.instanceTags = instanceTags;

        // A null flag keeps the default of true
        if (assignPublicIp != null)
            this.assignPublicIp = assignPublicIp;
    }

    @Override
    public ComputeSourceTraits getTraits() {
        // Stop/start is offered only when the purchase option is ON_DEMAND_ONLY. Scale-out and
        // self-maintenance both follow maintainCapacity.
        return ComputeSourceTraits.builder()
                .canRestart(true)
                .canStopStart(purchaseOption == AwsFleetPurchaseOption.ON_DEMAND_ONLY)
                .canScaleOut(maintainCapacity)
                .isSelfMaintained(maintainCapacity)
                .build();
    }

    @Override
    public Set<String> getCredentials() {
        // The set always has exactly one element, and that element is null when no credential is
        // set.
        return Collections.singleton(credential);
    }

    /**
     * Create a Builder.
     *
     * @return A new {@link AwsFleetComputeSource.Builder} instance
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Create a partially-filled Builder from this instance.
     *
     * @return A {@link AwsFleetComputeSource.Builder} instance with the previously-set values
     * filled in
     */
    public Builder toBuilder() {
        // The values the constructor accepts are copied, and so are maintainCapacity and
        // createElasticFabricAdapter. Other fields, such as id, fleetId and the status fields, are
        // not carried into a rebuilt instance. The collections are appended into new builder
        // lists, so they can be extended even when the originals are unmodifiable.
        Builder builder = new Builder()
                .name(this.name)
                .credential(this.credential)
                .region(this.region)
                .availabilityZone(this.availabilityZone)
                .securityGroupId(this.securityGroupId)
                .instanceType(this.instanceType)
                .imageId(this.imageId)
                .limit(this.limit)
                .assignPublicIp(this.assignPublicIp)
                .createClusterPlacementGroup(this.createClusterPlacementGroup)
                .enableDetailedMonitoring(this.enableDetailedMonitoring)
                .keyName(this.keyName)
                .iamRoleArn(this.iamRoleArn)
                .subnetId(this.subnetId)
                .purchaseOption(this.purchaseOption)
                .onDemandOptions(this.onDemandOptions)
                .spotOptions(this.spotOptions)
                .maintainCapacity(this.maintainCapacity)
                .createElasticFabricAdapter(this.createElasticFabricAdapter)
                .userData(this.userData);

        // instanceOverrides(null) and instanceTags(null) on the builder throw, so null values are
        // skipped here. The rebuilt instance then holds empty collections instead of null.
        if (this.instanceOverrides != null)
            builder.instanceOverrides(this.instanceOverrides);

        if (this.instanceTags != null)
            builder.instanceTags(this.instanceTags);

        return builder;
    }

    /**
     * Builder
     */
    public static class Builder extends ValidatedBuilder<AwsFleetComputeSource> {

        private String name;
        private String credential;
        private String region;
        private String availabilityZone;
        private String securityGroupId;
        private String instanceType;
        private String imageId;
        private int limit;
        private Boolean assignPublicIp;
        private Boolean createClusterPlacementGroup;
        private Boolean enableDetailedMonitoring;
        private String keyName;
        private String iamRoleArn;
        private String subnetId;
        private AwsFleetPurchaseOption purchaseOption;
        private AwsFleetOnDemandOptions onDemandOptions;
        private AwsFleetSpotOptions spotOptions;
        private ArrayList<AwsFleetInstanceOverride> instanceOverrides;
        private boolean maintainCapacity;
        private Boolean createElasticFabricAdapter;
        private String userData;
        /**
         * instanceTagKeys and instanceTagValues are parallel lists that are always created and
         * cleared together. Entry i of one belongs with entry i of the other, and duplicate keys
         * are kept here until buildUnchecked folds them into a map.
         */
        private ArrayList<String> instanceTagKeys;
        private ArrayList<String> instanceTagValues;

        /**
         * Package-private, so code outside this package obtains a builder through builder() or
         * toBuilder().
         */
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

        public Builder region(final String region) {
            this.region = region;
            return this;
        }

        public Builder availabilityZone(final String availabilityZone) {
            this.availabilityZone = availabilityZone;
            return this;
        }

        public Builder securityGroupId(final String securityGroupId) {
            this.securityGroupId = securityGroupId;
            return this;
        }

        public Builder instanceType(final String instanceType) {
            this.instanceType = instanceType;
            return this;
        }

        public Builder imageId(final String imageId) {
            this.imageId = imageId;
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

        public Builder createClusterPlacementGroup(final Boolean createClusterPlacementGroup) {
            this.createClusterPlacementGroup = createClusterPlacementGroup;
            return this;
        }

        public Builder enableDetailedMonitoring(final Boolean enableDetailedMonitoring) {
            this.enableDetailedMonitoring = enableDetailedMonitoring;
            return this;
        }

        public Builder keyName(final String keyName) {
            this.keyName = keyName;
            return this;
        }

        public Builder iamRoleArn(final String iamRoleArn) {
            this.iamRoleArn = iamRoleArn;
            return this;
        }

        public Builder subnetId(final String subnetId) {
            this.subnetId = subnetId;
            return this;
        }

        public Builder purchaseOption(final AwsFleetPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
            return this;
        }

        public Builder onDemandOptions(final AwsFleetOnDemandOptions onDemandOptions) {
            this.onDemandOptions = onDemandOptions;
            return this;
        }

        public Builder spotOptions(final AwsFleetSpotOptions spotOptions) {
            this.spotOptions = spotOptions;
            return this;
        }

        /**
         * A null override is stored as given and is caught only when the built instance is
         * validated.
         */
        public Builder instanceOverride(final AwsFleetInstanceOverride instanceOverride) {
            if (this.instanceOverrides == null)
                this.instanceOverrides = new ArrayList<AwsFleetInstanceOverride>();
            this.instanceOverrides.add(instanceOverride);
            return this;
        }

        public Builder instanceOverrides(final Collection<? extends AwsFleetInstanceOverride> instanceOverrides) {
            if (instanceOverrides == null)
                throw new NullPointerException("instanceOverrides cannot be null");

            if (this.instanceOverrides == null)
                this.instanceOverrides = new ArrayList<AwsFleetInstanceOverride>();
            this.instanceOverrides.addAll(instanceOverrides);
            return this;
        }

        /**
         * Afterwards the builder yields an empty overrides list, the same as when nothing was ever
         * added.
         */
        public Builder clearInstanceOverrides() {
            if (this.instanceOverrides != null)
                this.instanceOverrides.clear();
            return this;
        }

        public Builder maintainCapacity(final boolean maintainCapacity) {
            this.maintainCapacity = maintainCapacity;
            return this;
        }

        public Builder createElasticFabricAdapter(final Boolean createElasticFabricAdapter) {
            this.createElasticFabricAdapter = createElasticFabricAdapter;
            return this;
        }

        public Builder userData(final String userData) {
            this.userData = userData;
            return this;
        }

        /**
         * The tag is appended, not replaced. A repeated key is stored twice until build, where the
         * last value wins.
         */
        public Builder instanceTag(final String instanceTagKey, final String instanceTagValue) {
            if (this.instanceTagKeys == null) {
                this.instanceTagKeys = new ArrayList<String>();
                this.instanceTagValues = new ArrayList<String>();
            }
            this.instanceTagKeys.add(instanceTagKey);
            this.instanceTagValues.add(instanceTagValue);
            return this;
        }

        /**
         * These entries are added to any tags already in the builder rather than replacing them. A
         * null map throws NullPointerException.
         */
        public Builder instanceTags(final Map<? extends String, ? extends String> instanceTags) {
            if (instanceTags == null)
                throw new NullPointerException("instanceTags cannot be null");

            if (this.instanceTagKeys == null) {
                this.instanceTagKeys = new ArrayList<String>();
                this.instanceTagValues = new ArrayList<String>();
            }
            for (final Map.Entry<? extends String, ? extends String> entry : instanceTags.entrySet()) {
                this.instanceTagKeys.add(entry.getKey());
                this.instanceTagValues.add(entry.getValue());
            }

            return this;
        }

        /**
         * Both lists are cleared together so their index pairing stays intact.
         */
        public Builder clearInstanceTags() {
            if (this.instanceTagKeys != null) {
                this.instanceTagKeys.clear();
                this.instanceTagValues.clear();
            }
            return this;
        }

        /**
         * Build the instance without validation
         *
         * @return A {@link AwsFleetComputeSource} instance
         */
        @Override
        public AwsFleetComputeSource buildUnchecked() {
            // No validation runs here, so the result can break the @NotNull and element
            // constraints declared on the fields.
            List<AwsFleetInstanceOverride> instanceOverrides;
            // A null list counts as empty, so a built instance never holds null overrides or tags.
            // Every branch gives an unmodifiable collection.
            switch (this.instanceOverrides == null ? 0 : this.instanceOverrides.size()) {
                case 0:
                    instanceOverrides = Collections.emptyList();
                    break;
                case 1:
                    instanceOverrides = Collections.singletonList(this.instanceOverrides.get(0));
                    break;
                default:
                    // The builder's list is copied, so later changes to this builder do not reach
                    // an instance that was already built.
                    instanceOverrides = Collections.unmodifiableList(new ArrayList<AwsFleetInstanceOverride>(this.instanceOverrides));
            }

            Map<String, String> instanceTags;
            switch (this.instanceTagKeys == null ? 0 : this.instanceTagKeys.size()) {
                case 0:
                    instanceTags = Collections.emptyMap();
                    break;
                case 1:
                    instanceTags = Collections.singletonMap(this.instanceTagKeys.get(0), this.instanceTagValues.get(0));
                    break;
                default:
                    // Initial capacity is about size * 4 / 3, so the default 0.75 load factor
                    // never forces a resize while filling. For 6 tags it is 1 + 6 + (6 - 3) / 3 =
                    // 8, and 8 * 0.75 = 6. For 2 tags it is 1 + 2 + (-1) / 3 = 3, since integer
                    // division rounds toward zero. At 1073741824 keys or more the sum would
                    // overflow, so Integer.MAX_VALUE is used instead.
                    instanceTags = new LinkedHashMap<String, String>(this.instanceTagKeys.size() < 1073741824 ? 1 + this.instanceTagKeys.size() + (this.instanceTagKeys.size() - 3) / 3 : Integer.MAX_VALUE);
                    // Keys and values are paired by index. A duplicate key keeps the position of
                    // its first insertion but takes the value of its last, so the map can hold
                    // fewer entries than instanceTagKeys.
                    for (int i = 0; i < this.instanceTagKeys.size(); i++)
                        instanceTags.put(this.instanceTagKeys.get(i), this.instanceTagValues.get(i));
                    instanceTags = Collections.unmodifiableMap(instanceTags);
            }

            // assignPublicIp may still be null here, and the constructor then keeps its default of
            // true. The constructor takes neither maintainCapacity nor createElasticFabricAdapter.
            AwsFleetComputeSource source = new AwsFleetComputeSource(name, credential, region, availabilityZone,
                    securityGroupId, instanceType, imageId, limit, assignPublicIp, createClusterPlacementGroup,
                    enableDetailedMonitoring, keyName, iamRoleArn, subnetId, purchaseOption, onDemandOptions, spotOptions,
                    instanceOverrides, userData, instanceTags);
            source.setMaintainCapacity(maintainCapacity);
            source.setCreateElasticFabricAdapter(createElasticFabricAdapter);
            return source;
        }

        /**
         * The tags are shown as the raw key and value lists, duplicates included, because they are
         * not merged into a map until build.
         */
        @Override
        public String toString() {
            return "AwsFleetComputeSource.Builder(name=" + this.name + ", credential=" + this.credential + ", region=" + this.region + ", availabilityZone=" + this.availabilityZone + ", securityGroupId=" + this.securityGroupId + ", instanceType=" + this.instanceType + ", imageId=" + this.imageId + ", limit=" + this.limit + ", assignPublicIp=" + this.assignPublicIp + ", createClusterPlacementGroup=" + this.createClusterPlacementGroup + ", enableDetailedMonitoring="
                    + this.enableDetailedMonitoring + ", keyName=" + this.keyName + ", iamRoleArn=" + this.iamRoleArn + ", subnetId=" + this.subnetId + ", purchaseOption=" + this.purchaseOption + ", onDemandOptions=" + this.onDemandOptions + ", spotOptions=" + this.spotOptions + ", instanceOverrides=" + this.instanceOverrides + ", maintainCapacity=" + this.maintainCapacity + ", createElasticFabricAdapter=" + this.createElasticFabricAdapter + ", userData=" + this.userData + ", instanceTags$key=" + this.instanceTagKeys + ", instanceTags$value=" + this.instanceTagValues + ")";
        }
    }
}
