/*
 * Contract for managing keyrings and the credentials inside them; KeyringClientImpl implements it
 * by forwarding each call to a KeyringClientProxy.
 */
package co.braberen.platform.clients.account;

import co.braberen.platform.account.credentials.Credential;
import co.braberen.platform.interaction.account.KeyringSummary;
import co.braberen.platform.model.Keyring;

import java.util.List;

public interface KeyringClient {

    Keyring createKeyring(String name, String description);

    /**
     * In KeyringClientImpl this overload and the other Keyring-typed overloads use only the
     * keyring's name, so they behave like their String-named counterparts.
     */
    void deleteKeyring(Keyring keyring);

    void deleteKeyring(String keyringName);

    List<KeyringSummary> findAllKeyrings();

    Keyring putCredential(Keyring keyring, Credential credential);

    Keyring putCredential(String keyringName, Credential credential);

    Keyring deleteCredential(Keyring keyring, String credentialName);

    Keyring deleteCredential(String keyringName, String credentialName);
}
