package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.CredentialName;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

/**
 * Interface for compute sources that include Alibaba Cloud-specific
 * requirements.
 */
public interface AlibabaComputeSource extends ComputeSource, Credentialed {

    /**
     * This must be Alibaba Cloud
     */
    @Override
    default CloudProvider getProvider() {
        // The provider is fixed, so implementations never have to supply it.
        return CloudProvider.ALIBABA;
    }

    /**
     * Alias of the availability zone
     */
    @Override
    @JsonIgnore
    default String getSubregion() {
        // The subregion is the availability zone, and @JsonIgnore keeps it out of JSON so the zone
        // is not written twice.
        return getAvailabilityZone();
    }

    /**
     * Return the fully qualified name of the credential
     *
     * @return the fully qualified name of the credential
     */
    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonProperty(required = true)
    @JsonPropertyDescription(value = "The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    String getCredential();

    /**
     * Return the availability zone for the compute source
     *
     * @return the availability zone for the compute source
     */
    @JsonTitle("Availability Zone")
    @JsonPropertyDescription(value = "The Alibaba Cloud availability zone within the region where instances will be provisioned")
    String getAvailabilityZone();

}
