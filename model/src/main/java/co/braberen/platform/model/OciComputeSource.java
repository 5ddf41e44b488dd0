/*
 * Describes an OCI compute source as the generic compute source plus a credential. Default methods
 * map the generic properties onto OCI ones: the provider is fixed to OCI, the subregion is read
 * from the availability domain, and the instance type is read and written through the shape.
 * Implementations supply only the OCI getters and the shape setter. Annotations on each getter
 * drive both bean validation and the JSON title, description and required flag.
 */
package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.CredentialName;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

/**
 * Properties of an OCI compute source
 */
public interface OciComputeSource extends ComputeSource, Credentialed {
    
    /**
     * Constant, so implementations need no provider field.
     */
    @Override
    default CloudProvider getProvider() {
        return CloudProvider.OCI;
    }

    @Override
    @JsonIgnore
    default String getSubregion() {
        return getAvailabilityDomain();
    }
    
    /**
     * Instance type is an alias for the shape, hidden from JSON so only the shape is written.
     */
    @Override
    @JsonIgnore
    default String getInstanceType() {
        return getShape();
    }

    /**
     * Writes through to the shape, so getInstanceType and getShape always agree.
     */
    @Override
    default void setInstanceType(String instanceType) {
        setShape(instanceType);
    }
    
    @NotBlank
    @JsonTitle("Shape (Instance Type)")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The machine shape (aka instance type) of the instances that will be provisioned")
    String getShape();
    
    void setShape(String shape);
    
    @Min(0)
    @JsonTitle("Flex OCPUs")
    @JsonPropertyDescription("The number of OCPUs to provision on a flex type machine shape")
    Float getFlexOcpus();

    @Min(0)
    @JsonTitle("Flex RAM (GB)")
    @JsonPropertyDescription("The amount of ram in GB to provision on a flex type machine shape")
    Float getFlexRam();
    
    /**
     * The value names a credential as keyring name and credential name joined by a slash.
     */
    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    String getCredential();
    
    @NotBlank
    @JsonTitle("Compartment ID")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The OCI compartment ID (ocid) where instances will be provisioned")
    String getCompartmentId();
    
    /**
     * The region-specific OCI Availability Domain where instances are to be
     * requested
     */
    @JsonTitle("Availability Domain")
    @JsonPropertyDescription("The OCI availability domain where instances will be provisioned")
    String getAvailabilityDomain();
    
    @NotBlank
    @JsonTitle("Subnet ID")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The region-specific OCI Subnet ID (ocid) for the subnet to use for provisioned instances")
    String getSubnetId();
    
    /**
     * A primitive, so it can never be null.
     */
    @JsonTitle("Assign Public IP Address")
    @JsonPropertyDescription("Assign public IP address to provisioned instances")
    boolean isAssignPublicIp();
    
    @JsonTitle("SSH Key")
    @JsonPropertyDescription("The public SSH key to allow instances to be accessible with the matching private key through SSH")
    String getSshKey();
}
