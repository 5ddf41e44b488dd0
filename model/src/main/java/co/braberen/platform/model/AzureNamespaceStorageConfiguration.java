package co.braberen.platform.model;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;
import co.braberen.platform.model.validation.CredentialName;
import co.braberen.platform.model.validation.Namespace;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The private no-args constructor lets Jackson create instances for deserialization while other
 * code goes through the builder. toBuilder copies an existing configuration into a new builder, so
 * a single field can change without rebuilding the rest.
 */
@JsonTitle("Azure Namespace Storage Configuration")
@JsonClassDescription("Configures the information required to store objects in " +
    "the specified namespace in an Azure Blob container")
@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class AzureNamespaceStorageConfiguration implements NamespaceStorageConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * The namespace whose objects will be stored in the specified Azure Blob
     * container.
     *
     * @param namespace the namespace to be stored in the specified Azure Blob
     * container.
     * @return the namespace to be stored in the specified Azure Blob container.
     */
    @NotBlank
    @Namespace
    @Getter
    @Setter
    @JsonTitle("Namespace")
    private String namespace;

    /**
     * The Azure Blob container for storing objects in the namespace specified
     * by {@link #namespace}.
     *
     * @param containerName the Azure Blob container name.
     * @return the Azure Blob container name.
     */
    @NotBlank
    @Getter
    @Setter
    @JsonProperty(required = true)
    @JsonTitle("Container Name")
    @JsonPropertyDescription("The Azure Blob container name")
    private String containerName;

    /**
     * The fully qualified name of an Azure Storage keyring credential that
     * supports access to the Azure Blob container.
     *
     * @param credential the fully qualified name of an Azure Storage keyring
     *                   credential.
     * @return the fully qualified name of an Azure Storage keyring credential.
     */
    @NotBlank
    @CredentialName
    @Getter
    @Setter
    @JsonProperty(required = true)
    @JsonTitle("Credential")
    @JsonPropertyDescription("The fully qualified name of the Azure Storage " +
        "keyring credential '{keyring name}/{credential name}' to use")
    private String credential;

    /**
     * Lombok generates this builder's setters and a build method named buildUnchecked, which only
     * calls the package-access all-args constructor. It does not check the NotBlank, Namespace or
     * CredentialName constraints, so an instance built that way can hold blank or null values.
     */
    public static class Builder extends ValidatedBuilder<AzureNamespaceStorageConfiguration> {
    }
}
