package co.braberen.platform.account.credentials;

import static lombok.AccessLevel.PRIVATE;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.builders.ValidatedBuilder;

import com.fasterxml.jackson.annotation.JsonClassDescription;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;

import java.io.IOException;
import java.nio.file.Path;

import javax.validation.constraints.NotNull;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.FieldDefaults;

import org.apache.commons.io.FileUtils;

/**
 * A Google Cloud-based credential.
 */
@FieldDefaults(level= PRIVATE, makeFinal=true)
@Value @lombok.Builder(toBuilder = true, builderClassName = "Builder", buildMethodName = "buildUnchecked")
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonTitle("Google Cloud Credential")
@JsonClassDescription("Google Cloud service account credential")
public class GoogleCloudCredential implements Credential {

    /**
     * Changing this breaks reading instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;
    
    String name;
    String description;
    
    /**
     * NotNull, unlike the NotBlank used elsewhere, lets an empty string through. The content is
     * not checked as JSON here.
     */
    @NotNull
    @JsonTitle("Service Account Key JSON")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The JSON from the Google Cloud service account key file")
    String serviceAccountKeyJson;
    
    public static class Builder extends ValidatedBuilder<GoogleCloudCredential>
            implements CredentialBuilder<GoogleCloudCredential> {
                
        /**
         * A convenience method that loads the service account key JSON from a file,
         * as an alternative to loading the JSON string directly.
         *
         * @param serviceAccountKeyFile The path to the JSON file
         * @return The builder for further method chaining
         * @throws IOException Thrown if the file can't be read
         */
        public Builder serviceAccountKeyJsonFile(@NonNull Path serviceAccountKeyFile) throws IOException {
            // Reads the whole file into memory. A null path fails with NullPointerException before
            // any read.
            var json = FileUtils.readFileToString(serviceAccountKeyFile.toFile());
            // Goes through the generated setter, so a later serviceAccountKeyJson call replaces
            // this value, and the reverse.
            return serviceAccountKeyJson(json);
        }
    }

}
