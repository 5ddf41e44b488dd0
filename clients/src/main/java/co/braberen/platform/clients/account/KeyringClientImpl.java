package co.braberen.platform.clients.account;

import co.braberen.platform.account.credentials.Credential;
import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.interaction.account.CreateKeyringRequest;
import co.braberen.platform.interaction.account.KeyringSummary;
import co.braberen.platform.model.Keyring;
import co.braberen.platform.model.ServicesSchema;

import java.util.List;

import lombok.NonNull;

/**
 * Manage BrabeRen Keyrings in the BrabeRen platform.
 */
public class KeyringClientImpl implements KeyringClient {

    private final KeyringClientProxy proxy;

    /**
     * Package-private, so callers outside the package go through create() or the Spring
     * configuration. Lombok throws NullPointerException for a null proxy.
     */
    KeyringClientImpl(@NonNull KeyringClientProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Create a Keyring client.
     *
     * @param servicesSchema Services schema (service URLs)
     * @param retryTemplateFactory Retry template factory
     * @param authenticationHeadersProvider Authentication headers provider
     * @return a Keyring client
     */
    public static KeyringClientImpl create(
            @NonNull ServicesSchema servicesSchema,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // The URL is resolved here rather than on first use, so a schema without an account
        // service URL fails at creation. This uses the same lookup as the Spring configuration,
        // with the schema passed in.
        final String accountServiceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(
                servicesSchema, ServicesSchema::getAccountServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("accountServiceUrl"));
        KeyringClientProxy proxy = new KeyringClientProxy(
                accountServiceUrl,
                retryTemplateFactory,
                authenticationHeadersProvider
        );
        return new KeyringClientImpl(proxy);
    }

    /**
     * Create a new Keyring.
     *
     * @param name Keyring name
     * @param description Keyring description
     * @return Created Keyring
     */
    @Override
    public Keyring createKeyring(@NonNull String name, String description) {
        // Only the name is checked for null; the description is passed to the request as given.
        CreateKeyringRequest createKeyringRequest = CreateKeyringRequest.builder()
                .name(name)
                .description(description)
                .build();

        // Only the keyring is returned; any other content of the create response is dropped.
        return proxy.createKeyring(createKeyringRequest).getKeyring();
    }

    /**
     * Delete an existing Keyring.
     *
     * @param keyring Keyring to delete
     */
    @Override
    public void deleteKeyring(@NonNull Keyring keyring) {
        // Only the name is sent. Other state in the passed Keyring is ignored, so an outdated
        // object still deletes the keyring of that name.
        proxy.deleteKeyring(keyring.getName());
    }

    /**
     * Delete an existing Keyring.
     *
     * @param keyringName Name of Keyring to delete
     */
    @Override
    public void deleteKeyring(@NonNull String keyringName) {
        proxy.deleteKeyring(keyringName);
    }

    /**
     * Find all Keyrings.
     *
     * @return All Keyrings
     */
    @Override
    public List<KeyringSummary> findAllKeyrings() {
        return proxy.findAllKeyrings();
    }

    /**
     * Put (add or update) the given credential in a Keyring.
     *
     * @param keyring Keyring to add the credential to
     * @param credential Credential to add
     * @return The modified Keyring
     */
    @Override
    public Keyring putCredential(@NonNull Keyring keyring, @NonNull Credential credential) {
        // The result is the keyring as returned by the service. The argument is not updated;
        // callers should use the returned value.
        return proxy.putCredential(keyring.getName(), credential);
    }

    /**
     * Put (add or update) the given credential in a Keyring.
     *
     * @param keyringName Name of the Keyring to add the credential to
     * @param credential Credential to add
     * @return The modified Keyring
     */
    @Override
    public Keyring putCredential(@NonNull String keyringName, @NonNull Credential credential) {
        return proxy.putCredential(keyringName, credential);
    }

    /**
     * Delete a credential from a Keyring.
     *
     * @param keyring Keyring to delete the credential from
     * @param credentialName Credential to delete
     * @return The modified Keyring
     */
    @Override
    public Keyring deleteCredential(@NonNull Keyring keyring, @NonNull String credentialName) {
        // As with putCredential, only the keyring name is used, and the returned Keyring reflects
        // the deletion.
        return proxy.deleteCredential(keyring.getName(), credentialName);
    }

    /**
     * Delete a credential from a Keyring.
     *
     * @param keyringName Name of the Keyring to delete the credential from
     * @param credentialName Credential to delete
     * @return The modified Keyring
     */
    @Override
    public Keyring deleteCredential(@NonNull String keyringName, @NonNull String credentialName) {
        return proxy.deleteCredential(keyringName, credentialName);
    }
}
