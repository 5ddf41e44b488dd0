/*
 * Models a Google Compute Engine source as an interface whose default methods map the generic
 * compute-source accessors onto GCE terms: subregion reads the zone, instance type reads and
 * writes the machine type, and image ID reads and writes the image. Implementers supply only the
 * GCE-named properties, so each value is stored in one place. JSON metadata and bean-validation
 * constraints on those getters define the serialized form, and a class-level validator runs as
 * well.
 */
package co.braberen.platform.model;

import co.braberen.beanvalidation.ValidatedBy;
import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.CredentialName;
import co.braberen.platform.model.validation.customvalidators.GceComputeSourceValidator;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

@ValidatedBy(GceComputeSourceValidator.class)
public interface GceComputeSource extends ComputeSource, Credentialed {

    /**
     * The provider is fixed here, so every GCE source reports Google no matter what the
     * implementer stores.
     */
    @Override
    default CloudProvider getProvider() {
        return CloudProvider.GOOGLE;
    }

    @Override
    String getRegion();

    /**
     * Ignored in JSON because the zone property already carries the same value, so serializing
     * both would duplicate it.
     */
    @Override
    @JsonIgnore
    default String getSubregion() {
        return getZone();
    }

    @Override
    @JsonIgnore
    default String getInstanceType() {
        return getMachineType();
    }

    /**
     * Writes through to the machine type, so a value set through this generic setter is returned
     * by both getInstanceType and getMachineType.
     */
    @Override
    default void setInstanceType(String instanceType) {
        setMachineType(instanceType);
    }

    @Override
    @JsonIgnore
    default String getImageId() {
        return getImage();
    }

    @Override
    default void setImageId(String imageId) {
        setImage(imageId);
    }

    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    String getCredential();

    @NotBlank
    @JsonTitle("Project")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Google Cloud project within which the instances will be provisioned")
    String getProject();

    /**
     * Unlike project, image and machine type, zone has no NotBlank constraint, so it may be blank,
     * and getSubregion returns whatever it holds.
     */
    @JsonTitle("Zone")
    @JsonPropertyDescription("The region-specific zone where instances will be provisioned")
    String getZone();

    @NotBlank
    @JsonTitle("Image (Image ID)")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The GCE image ID in the form of a partial URL starting with 'projects/...'")
    String getImage();
    void setImage(String image);

    @NotBlank
    @JsonTitle("Machine Type (Instance Type)")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The machine type (aka instance type) of the instances that will be provisioned")
    String getMachineType();
    void setMachineType(String machineType);

    @JsonTitle("Preemptible")
    @JsonPropertyDescription("Request preemptible virtual machines")
    boolean isPreemptible();

    @JsonTitle("Network")
    @JsonPropertyDescription("The network to use for provisioned instances")
    String getNetwork();

    @JsonTitle("Subnetwork")
    @JsonPropertyDescription("The subnetwork to use for provisioned instances")
    String getSubnetwork();

    @JsonTitle("Assign Public IP Address")
    @JsonPropertyDescription("Assign public IP address to provisioned instances")
    boolean isAssignPublicIp();

    @JsonTitle("SSH Keys")
    @JsonPropertyDescription("The SSH keys to add to provisioned instances to enable remote access")
    String getSshKeys();

    @JsonTitle("Accelerator Type")
    @JsonPropertyDescription("The GPU accelerator type to attach to provisioned instances")
    String getAcceleratorType();

    @JsonTitle("Accelerator Count")
    @JsonPropertyDescription("How many accelerators to add to each provisioned instance")
    int getAcceleratorCount();
}
