package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.InstanceTagKey;
import co.braberen.platform.model.validation.InstanceTagValue;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Singular;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * Details needed for provisioning compute instances from the Azure cloud. This
 * {@link ComputeSource} provisions a set of distinct instances, with a limit on the
 * number that can be provisioned.
 */
@JsonTitle("Azure Instances Compute Source")
@JsonClassDescription("Details needed for provisioning distinct instances from Azure")
@Data
@ToString
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@EqualsAndHashCode
@SuppressWarnings("unused")
public class AzureInstancesComputeSource implements AzureComputeSource {
  
  /**
   * Changing this value makes previously serialized forms fail to deserialize.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * Every instance returns this single traits object. It declares scale-out, stop/start and
   * restart support, and no self-maintenance.
   */
  private static final ComputeSourceTraits TRAITS = ComputeSourceTraits.builder()
          .canScaleOut(true)
          .canStopStart(true)
          .canRestart(true)
          .isSelfMaintained(false)
          .build();
  
  /**
   * Unique ID assigned to the entity.
   */
  private String id;
  
  /**
   * ID of the {@link ComputeSource} that this one was created from.
   */
  private String createdFromId;
  
  /**
   * Descriptive name for this <code>ComputeSource</code>.
   */
  private String name;
  
  /**
   * Name of the stored credential used for provisioning cloud compute instances and checking their
   * status.
   */
  private String credential;
  
  /**
   * Name of the stored credential holding the user credentials that can be used to access the
   * administrator user of the provisioned instances.
   */
  private String adminUserCredential;
  
  /**
   * SSH key for access to the provisioned instances.
   */
  private String sshKey;
  
  /**
   * The Azure environment to use.
   */
  private String environment;
  
  /**
   * The name of the resource group that contains the network VNet and subnet.
   */
  private String networkResourceGroupName;
  
  /**
   * The name of the VNet that will be used for the instances provisioned by this compute source.
   */
  private String networkName;
  
  /**
   * The name of the virtual subnet that compute instances should be assigned to.
   */
  private String subnetName;

  /**
   * The size of the virtual machine to be provisioned.
   */
  private String vmSize;
  
  /**
   * The Azure region in which to provision the instances.
   */
  private String region;
  
  /**
   * The availability zone within the {@link #region}.
   */
  private String availabilityZone;
  
  /**
   * The ID of the image to be used for instances.
   */
  private String imageId;
  
  /**
   * The limit on the number of compute instances that can be provisioned for this
   * <code>ComputeSource</code>.
   */
  private int limit;
  
  /**
   * Assign a public IP address to provisioned instances - by default: <code>true</code>.
   */
  @JsonTitle("Assign Public IP Address")
  @JsonPropertyDescription("Assign public IP address to provisioned instances")
  private boolean assignPublicIp = true;

  /**
   * Set this to <code>true</code> for Azure's spot instances, or
   * <code>false</code> for dedicated ones.
   */
  private Boolean useSpot;
  
  /**
   * If configured, the maximum price per machine that will be paid for spot instances.
   */
  private Double spotMaxPrice;
  
  /**
   * Optional. Data, such as a shell script, that will be provided to instances as user data.
   */
  private String userData;
  
  /**
   * Optional tags that will be applied to all instances provisioned from this
   * <code>ComputeSource</code>, expressed as a "Map of KV strings", i.e.
   * <code>{tag_key: tag_string_value, ...}</code>
   */
  private Map<@InstanceTagKey String, @InstanceTagValue String> instanceTags;

  /**
   * The current status of this {@code ComputeSource} with respect to the underlying cloud instance
   * provider.
   */
  private ComputeSourceStatus status;
  
  /**
   * A textual description of the current status of this {@code ComputeSource} with respect to the
   * underlying cloud instance provider.
   */
  private String statusMessage;

  /**
   * The exhaustion status of the {@code ComputeSource} with respect to the underlying
   * cloud instance provider.
   */
  private ComputeSourceExhaustionStatus exhaustionStatus;

  /**
   * The time at which the nodes provisioned by the {@code ComputeSource} are expected to be
   * terminated when exhaustion has been signalled.
   */
  private Instant expectedExhaustionTermination;
  
  /**
   * Lombok names the generated build method buildUnchecked, so the name build stays free for
   * ValidatedBuilder. Only these parameters can be set through the builder, and toBuilder copies
   * only these. The id, createdFromId, status, availabilityZone and exhaustion fields are never
   * set here.
   */
  @lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
  public AzureInstancesComputeSource(String name, String credential, String adminUserCredential, String sshKey,
          String environment, String networkResourceGroupName, String networkName, String subnetName, String vmSize,
          String region, String imageId, int limit, Boolean assignPublicIp, Boolean useSpot, Double spotMaxPrice,
          String userData, @Singular Map<String, String> instanceTags) {
    this.name = name;
    this.credential = credential;
    this.adminUserCredential = adminUserCredential;
    this.sshKey = sshKey;
    this.environment = environment;
    this.networkResourceGroupName = networkResourceGroupName;
    this.networkName = networkName;
    this.subnetName = subnetName;
    this.vmSize = vmSize;
    this.region = region;
    this.imageId = imageId;
    // A builder that never sets limit leaves it at 0.
    this.limit = limit;
    // A null value is stored as given; nothing here defaults it to false.
    this.useSpot = useSpot;
    this.spotMaxPrice = spotMaxPrice;
    this.userData = userData;
    // The key and value constraints sit on the field's type arguments, not on this parameter.
    // Through the builder, @Singular yields an empty map rather than null when no tag is added.
    this.instanceTags = instanceTags;
    // keep the default when no value was supplied
    if (assignPublicIp != null) {
      // toBuilder passes the current field value back in, so a false setting survives a round
      // trip.
      this.assignPublicIp = assignPublicIp;
    }
  }
  
  @Override
  public ComputeSourceTraits getTraits() {
    return TRAITS;
  }
  
  @Override
  public Set<String> getCredentials() {
    // Null and blank names are dropped. If both fields hold the same name, the set has one entry,
    // and if neither is set it is empty.
    return Stream.of(credential, adminUserCredential)
            .filter(StringUtils::isNotBlank)
            .collect(Collectors.toSet());
  }
  
  /**
   * Builder class for <code>AzureInstancesComputeSource</code> instances.
   */
  public static class Builder extends
          ValidatedBuilder<AzureInstancesComputeSource> {
  }
}
