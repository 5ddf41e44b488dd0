package co.braberen.platform.interaction.account;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Credentials needed to access a keyring and its
 * secrets.
 */
@NoArgsConstructor
@Data
public class KeyringAccessSecrets {

    /**
     * Keyring password.
     */
    private String keyringPassword;

    /**
     * Accessor secret.
     */
    private String accessorSecret;

}
