/*
 * Describes where objects in one namespace are stored in an Alibaba OSS bucket, using the OSS
 * endpoint, the bucket name and a keyring credential. Each of the four string fields must be
 * non-blank, and the Jackson annotations give titles and descriptions, marking endpoint, bucket
 * name and credential as required properties. Lombok's builder names its build method
 * buildUnchecked, and toBuilder lets an existing configuration be copied and altered.
 */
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
import lombok.NoArgsConstructor;

/**
 * Class representing an Alibaba Cloud namespace storage configuration.
 *
 */
@JsonTitle("Alibaba OSS Namespace Storage Configuration")
@JsonClassDescription("Configures the information required to store objects in the specified namespace in an Alibaba OSS bucket")
@Data
@lombok.Builder(builderClassName = "Builder", buildMethodName = "buildUnchecked", toBuilder = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class AlibabaNamespaceStorageConfiguration implements NamespaceStorageConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * The namespace
     *
     */
    @Namespace
    @NotBlank
    @JsonTitle("Namespace")
    private String namespace;

    /**
     * The OSS endpoint
     *
     */
    @NotBlank
    @JsonTitle("Endpoint")
    @JsonPropertyDescription(value = "The Alibaba OSS region endpoint")
    @JsonProperty(required = true)
    private String endpoint;

    /**
     * The name of the bucket
     *
     */
    @NotBlank
    @JsonTitle("Bucket Name")
    @JsonPropertyDescription(value = "The Alibaba OSS bucket name")
    @JsonProperty(required = true)
    private String bucketName;

    /**
     * The qualified name of a keyring credential
     *
     */
    @NotBlank
    @CredentialName
    @JsonTitle("Credential")
    @JsonPropertyDescription(value = "The fully qualified name of the keyring credential '{keyring name}/{credential name}' to use")
    @JsonProperty(required = true)
    private String credential;

    /**
     * Lombok fills this declared class with the field setters and buildUnchecked, while extending
     * ValidatedBuilder for this type gives the builder that base class's methods alongside the
     * unchecked build.
     */
    public static class Builder extends ValidatedBuilder<AlibabaNamespaceStorageConfiguration> {
    }

}
