package co.braberen.platform.clients;

import org.springframework.http.HttpHeaders;

/**
 * Adds authentication headers to an outgoing request. Called once per request, on the sending
 * thread.
 */
@FunctionalInterface
public interface AuthenticationHeadersProvider {

    void addHeaders(HttpHeaders httpHeaders);

}
