package co.braberen.platform.interaction.account;

import co.braberen.platform.model.validation.Name;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.Size;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Creates a keyring used to store secrets.
 */

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "Builder")
@Data
public class CreateKeyringRequest {

    /**
     * A keyring name
     */
    @Name
    @NotBlank
    private String name;

    /**
     * A description of the intended use of the keyring
     */
    @Size(max=200)
    private String description;

    /**
     * The creator secret for the new keyring.
     */
    private String creatorSecret;
}
