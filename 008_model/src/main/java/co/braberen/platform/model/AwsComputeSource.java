package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.CredentialName;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

/**
 * Properties common to the AWS compute sources.
 */
public interface AwsComputeSource extends ComputeSource, Credentialed {

    @Override
    default CloudProvider getProvider() {
        return CloudProvider.AWS;
    }

    /**
     * The availability zone fills the subregion role. It is ignored in JSON so the value appears
     * only under "availabilityZone".
     */
    @Override
    @JsonIgnore
    default String getSubregion() {
        return getAvailabilityZone();
    }

    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    String getCredential();

    @JsonTitle("Availability Zone")
    @JsonPropertyDescription("The AWS availability zone within the region where instances will be provisioned")
    String getAvailabilityZone();

    @JsonTitle("Security Group ID")
    @JsonPropertyDescription("The ID of the security group to use for provisioned instances")
    String getSecurityGroupId();

    @JsonTitle("Assign Public IP Address")
    @JsonPropertyDescription("Assign public IP address to provisioned instances")
    boolean isAssignPublicIp();

    @JsonTitle("Create Cluster Placement Group")
    @JsonPropertyDescription("Create a cluster placement group shared by the provisioned instances")
    Boolean getCreateClusterPlacementGroup();

    @JsonTitle("Create Elastic Fabric Adapter")
    @JsonPropertyDescription("Create an Elastic Fabric Adapter for provisioned instances")
    Boolean getCreateElasticFabricAdapter();

    @JsonTitle("Enable Detailed Monitoring")
    @JsonPropertyDescription("Enable AWS CloudWatch Detailed Monitoring (1-minute sampling period)")
    Boolean getEnableDetailedMonitoring();

    @JsonTitle("Key Name")
    @JsonPropertyDescription("The name of an EC2 Key Pair to enable remote access to provisioned instances")
    String getKeyName();

    @JsonTitle("IAM Role ARN")
    @JsonPropertyDescription("The ARN of an IAM Role from which provisioned instances obtain their permissions")
    String getIamRoleArn();

    @JsonTitle("Subnet ID")
    @JsonPropertyDescription("The ID of the subnet to use for provisioned instances")
    String getSubnetId();

}
