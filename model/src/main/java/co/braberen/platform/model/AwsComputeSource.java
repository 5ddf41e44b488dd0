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

}
