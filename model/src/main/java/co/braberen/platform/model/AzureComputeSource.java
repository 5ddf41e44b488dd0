/*
 * Azure compute source as a set of getters whose annotations drive the JSON schema and bean
 * validation, with AzureComputeSourceValidator attached through @ValidatedBy. Default methods map
 * the generic ComputeSource members onto Azure terms. The provider is fixed to AZURE, subregion
 * reads the availability zone, and instance type reads and writes the VM size. Implementers supply
 * the remaining getters and setVmSize, which backs both names.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.CredentialName;
import co.braberen.platform.model.validation.customvalidators.AzureComputeSourceValidator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotBlank;

@ValidatedBy(AzureComputeSourceValidator.class)
public interface AzureComputeSource extends ComputeSource, Credentialed {
    @Override
    default CloudProvider getProvider() {
        return CloudProvider.AZURE;
    }

    /**
     * Hidden from JSON because it only repeats availabilityZone.
     */
    @Override
    @JsonIgnore
    default String getSubregion() {
        return getAvailabilityZone();
    }

    /**
     * Hidden from JSON because it only repeats vmSize.
     */
    @Override
    @JsonIgnore
    default String getInstanceType() {
        return getVmSize();
    }

    /**
     * Writing "x" through setInstanceType makes both getVmSize and getInstanceType return "x".
     */
    @Override
    default void setInstanceType(String instanceType) {
        setVmSize(instanceType);
    }

    /**
     * Not required; when null, getSubregion returns null as well.
     */
    @JsonTitle("Availability Zone")
    @JsonPropertyDescription("The Azure availability zone within the region where instances will be provisioned")
    String getAvailabilityZone();

    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    String getCredential();

    @CredentialName
    @JsonTitle("Admin User Credential")
    @JsonPropertyDescription("The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use for the admin/root user login details for provisioned instances")
    String getAdminUserCredential();

    @JsonTitle("SSH Key")
    @JsonPropertyDescription("The public SSH key to allow instances to be accessible with the matching private key through SSH")
    String getSshKey();

    @JsonTitle("Environment")
    @JsonPropertyDescription("An Azure environment other than the default public environment")
    String getEnvironment();

    @NotBlank
    @JsonTitle("Network Resource Group Name")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Azure network resource group name to use for provisioned instances")
    String getNetworkResourceGroupName();

    @NotBlank
    @JsonTitle("Network Name")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Azure network name to use for provisioned instances")
    String getNetworkName();

    @NotBlank
    @JsonTitle("Subnet Name")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Azure subnet name to use for provisioned instances")
    String getSubnetName();

    @NotBlank
    @JsonTitle("VM Size (Instance Type)")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The virtual machine type (aka instance type) of the instances that will be provisioned")
    String getVmSize();

    void setVmSize(String vmSize);

    @JsonTitle("Use Spot VMs")
    @JsonPropertyDescription("Request Spot VMs (requires Spot max price to be set)")
    Boolean getUseSpot();

    /**
     * The DecimalMin bound is inclusive: 0.00001 passes and 0 fails, while null is not checked.
     */
    @DecimalMin("0.00001")
    @JsonTitle("Spot Max Price")
    @JsonPropertyDescription("The maximum price that will be paid for Spot VMs provisioned from this source")
    Double getSpotMaxPrice();
}
