/*
 * Defines an immutable, serializable Azure storage account credential whose two required fields,
 * account name and account key, must be non-blank. Lombok's @Value generates the getters that
 * satisfy Credential. The builder's build method is named buildUnchecked, and the builder extends
 * ValidatedBuilder.
 */
package co.braberen.platform.account.credentials;

import static lombok.AccessLevel.PRIVATE;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.Value;
import lombok.experimental.FieldDefaults;

/**
 * An Azure Storage account-based credential.
 */
@FieldDefaults(level= PRIVATE, makeFinal=true)
@Value @lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonTitle("Azure Storage Credential")
@JsonClassDescription("Azure storage account credential")
public class AzureStorageCredential implements Credential {

    private static final long serialVersionUID = 1L;
    
    /**
     * This getter is generated, and it overrides Credential.getName. Bean Validation therefore
     * applies that interface's name pattern and size limits here.
     */
    String name;
    /**
     * May be left null, because it has no constraint.
     */
    String description;
    
    @NotBlank
    @JsonTitle("Account Name")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Azure storage account name")
    String accountName;
    
    @NotBlank
    @JsonTitle("Account Key")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The Azure storage account key")
    String accountKey;
    
    /**
     * Lombok fills this class with one setter per field plus buildUnchecked, and toBuilder returns
     * a copy seeded with current values.
     */
    public static class Builder extends ValidatedBuilder<AzureStorageCredential>
            implements CredentialBuilder<AzureStorageCredential> {
    }

}
