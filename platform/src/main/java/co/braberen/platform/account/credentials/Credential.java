/*
 * Common contract for every credential type: a constrained name, an optional description, and a
 * builder pre-filled from the instance. Jackson writes the concrete class name into a "type"
 * property, so JSON reads back as the same implementation.
 */
package co.braberen.platform.account.credentials;

import co.braberen.json.JsonTitle;
import co.braberen.platform.model.validation.Name;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyDescription;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

/**
 * Interface implemented by all types of Credential.
 */
@JsonTypeInfo(use= JsonTypeInfo.Id.CLASS, property="type")
public interface Credential extends Serializable {
        
    /**
     * The name is either one letter, or starts with a letter and ends with a word character or
     * hyphen, with spaces allowed inside. For example, "Prod key-1" matches, but "Prod key " fails
     * on the trailing space.
     */
    @Name
    @NotBlank
    @Pattern(regexp = "[a-zA-Z]|(?:[a-zA-Z][\\w- ]*[\\w-])")
    @Size(max = 50)
    @JsonTitle("Name")
    @JsonProperty(required = true)
    @JsonPropertyDescription("The credential name (must be unique within the account)")
    String getName();
    
    /**
     * Has no validation constraints, so null or blank values pass.
     */
    @JsonTitle("Description")
    @JsonProperty(required = false)
    @JsonPropertyDescription("An optional description of this specific credential")
    String getDescription();
    
    <T extends CredentialBuilder> T toBuilder();
}
