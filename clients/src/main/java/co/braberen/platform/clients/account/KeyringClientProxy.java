/*
 * Sends keyring requests over HTTP to the account service. The constructor appends the keyrings
 * segment to the base URL and builds one PlatformWebClient that every method reuses, so all calls
 * share its retry template and authentication headers. Each method addresses a path relative to
 * that URL and fills its placeholders from its arguments in order.
 */
package co.braberen.platform.clients.account;

import co.braberen.platform.account.credentials.Credential;
import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.account.CreateKeyringRequest;
import co.braberen.platform.interaction.account.CreateKeyringResponse;
import co.braberen.platform.interaction.account.KeyringSummary;
import co.braberen.platform.model.Keyring;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * Proxies calls to the BrabeRen Keyring service.
 */
@Slf4j
class KeyringClientProxy {
    /**
     * Appended as a path segment, so a base URL ending in /account becomes one ending in
     * /account/keyrings.
     */
    private static final String KEYRING_SERVICE_PATH = "keyrings";

    private final PlatformWebClient webClient;

    KeyringClientProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        final String builtUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(KEYRING_SERVICE_PATH)
                .build()
                .toString();
        log.debug("Connect to Keyring service at {}", builtUrl);
        // The retry template is requested with this class's logger, and the client is built once
        // here and kept for the proxy's lifetime.
        this.webClient = PlatformWebClient.builder(builtUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    List<KeyringSummary> findAllKeyrings() {
        return webClient.get("/").requestList(KeyringSummary.class);
    }

    CreateKeyringResponse createKeyring(@NonNull CreateKeyringRequest createKeyringRequest) {
        return webClient.post("/")
                .withJsonBody(createKeyringRequest)
                .request(CreateKeyringResponse.class);
    }

    void deleteKeyring(@NonNull String keyringName) {
        // The keyringName argument fills the {keyringName} placeholder; request() is given no
        // response type, and this method returns nothing to the caller.
        webClient.delete("/{keyringName}", keyringName)
                .request();
    }

    Keyring putCredential(@NonNull String keyringName, @NonNull Credential credential) {
        return webClient.put("/{keyringName}/credentials", keyringName)
                .withJsonBody(credential)
                .request(Keyring.class);
    }

    Keyring deleteCredential(@NonNull String keyringName, @NonNull String credentialName) {
        // The two arguments fill {keyringName} and {credentialName} in that order, and the
        // response is read as the updated Keyring.
        return webClient.delete("/{keyringName}/credentials/{credentialName}", keyringName, credentialName)
                .request(Keyring.class);
    }
}
