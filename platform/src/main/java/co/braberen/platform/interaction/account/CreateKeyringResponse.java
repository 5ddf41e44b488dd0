package co.braberen.platform.interaction.account;

import co.braberen.platform.model.Keyring;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Response following the creation of a keyring.
 *
 */

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(builderClassName = "Builder")
@Data
public class CreateKeyringResponse {
    /**
     * The created keyring
     */
    private Keyring keyring;

    /**
     * The password of the keyring
     */
    private String keyringPassword;
}
