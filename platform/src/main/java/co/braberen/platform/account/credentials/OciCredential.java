/*
 * Defines an immutable, serializable Oracle Cloud credential with required user ID, tenant ID,
 * fingerprint and private key, plus an optional passphrase. Lombok generates the getters,
 * constructors and builder, and buildUnchecked produces the instance. The builder can take the
 * private key either as a string or by reading a file.
 */
package co.braberen.platform.account.credentials;

import static lombok.AccessLevel.PRIVATE;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;

import javax.validation.constraints.NotBlank;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.apache.commons.io.IOUtils;

/**
 * An Oracle Cloud Infrastructure (OCI)-based credential.
 */
@FieldDefaults(level= PRIVATE, makeFinal=true)
@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(access = PRIVATE, force = true)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonTitle("Oracle Cloud Credential")
@JsonClassDescription("Oracle Cloud Infrastructure (OCI) credential")
public class OciCredential implements Credential {

    /**
     * A fixed value, so changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -8686884904725700886L;

    String name;

    String description;

    @NotBlank
    @JsonTitle("User ID")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The OCI User ID (ocid)")
    String userId;

    @NotBlank
    @JsonTitle("Tenant ID")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The OCI tenant ID (ocid)")
    String tenantId;

    @NotBlank
    @JsonTitle("Fingerprint")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The OCI public key fingerprint")
    String fingerprint;

    @NotBlank
    @JsonTitle("Private Key")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The OCI private key")
    String privateKey;

    @JsonTitle("Passphrase")
    @JsonProperty(required = false)
    @JsonPropertyDescription("The OCI private key passphrase")
    String passphrase;

    /**
     * Lombok adds the setters and buildUnchecked to this class. The method below adds a file-based
     * alternative to the generated privateKey setter.
     */
    public static class Builder extends ValidatedBuilder<OciCredential>
            implements CredentialBuilder<OciCredential> {

        /**
         * Load the private key from a file.
         *
         * @param privateKeyFile The private key file
         * @return The builder for further method chaining
         * @throws IOException Thrown if the file can't be read
         */
        public Builder privateKeyFile(@NonNull Path privateKeyFile) throws IOException {
            // FileReader decodes with the platform default charset. Try-with-resources closes it
            // even if reading fails.
            try (var fileReader = new FileReader(privateKeyFile.toFile())) {
                var privateKey = IOUtils.toString(fileReader);
                // Stores the text through the generated setter, so it behaves the same as passing
                // the key string directly.
                return privateKey(privateKey);
            }
        }
    }
}
