/*
 * Entry point for calls to one service. A Builder gathers the base URL, an optional retry
 * template, an optional authentication headers provider and optional status error handlers, and
 * build creates one WebClient with a raised buffer limit. Each verb method starts a new request
 * builder on that shared WebClient, handing it the client's retry, authentication and handler
 * settings; the request builder applies its own defaults for any left null. get and delete give
 * bodiless builders, put and post builders that accept a body.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.AuthenticationHeadersProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class PlatformWebClient {

    // in memory buffer limit of 10 megabytes
    private static final int MAX_IN_MEMORY_SIZE = 10 * 1024 * 1024;

    private final RetryTemplate retryTemplate;
    private final AuthenticationHeadersProvider authenticationHeadersProvider;
    private final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
            errorHandlers;
    /**
     * Created once per client with the base URL, so every request URI is resolved relative to it.
     */
    private final WebClient webClient;

    public static class Builder {

        private final String serviceUrl;
        /**
         * Left null unless set, which means each request is sent once.
         */
        private RetryTemplate retryTemplate;
        /**
         * Left null unless set, in which case requests carry no authentication headers.
         */
        private AuthenticationHeadersProvider authenticationHeadersProvider;
        private Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
                errorHandlers;

        private Builder(final String serviceUrl) {
            this.serviceUrl = serviceUrl;
        }

        public Builder retryTemplate(RetryTemplate retryTemplate) {
            this.retryTemplate = retryTemplate;
            return this;
        }

        public Builder authenticationHeadersProvider(AuthenticationHeadersProvider authenticationHeadersProvider) {
            this.authenticationHeadersProvider = authenticationHeadersProvider;
            return this;
        }

        /**
         * The first call creates the map; from then on only the handlers registered here apply,
         * and the 4xx/5xx defaults of the request builders are no longer used.
         */
        public Builder errorHandler(@NonNull Predicate<HttpStatus> statusPredicate,
                                    @NonNull Function<ClientResponse, Mono<? extends Throwable>> exceptionFunction) {
            if (errorHandlers == null) {
                errorHandlers = new HashMap<>();
            }
            // Keyed by predicate, so putting the same predicate instance again replaces its
            // handler.
            errorHandlers.put(statusPredicate, exceptionFunction);
            return this;
        }

        public PlatformWebClient build() {
            return new PlatformWebClient(serviceUrl, retryTemplate, authenticationHeadersProvider, errorHandlers);
        }

    }

    private PlatformWebClient(final String serviceUrl,
                              final RetryTemplate retryTemplate,
                              final AuthenticationHeadersProvider authenticationHeadersProvider,
                              final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
                                      errorHandlers) {
        this.retryTemplate = retryTemplate;
        this.authenticationHeadersProvider = authenticationHeadersProvider;
        this.errorHandlers = errorHandlers;

        // The codec limit raises the in-memory buffer for every decoder this client uses.
        webClient = WebClient.builder()
                .baseUrl(serviceUrl)
                .exchangeStrategies(ExchangeStrategies.builder()
                        .codecs(configurer -> configurer
                                .defaultCodecs()
                                .maxInMemorySize(MAX_IN_MEMORY_SIZE)
                        ).build())
                .build();
    }

    public static Builder builder(@NonNull String serviceUrl) {
        return new Builder(serviceUrl);
    }

    /**
     * Parameters fill the URI template in order, e.g. put("/clients/{id}", 7).
     */
    public BodyRequestBuilder put(@NonNull String uri, Object... parameters) {
        return bodyRequestBuilder(WebClient::put, uri, parameters);
    }

    public BodyRequestBuilder post(@NonNull String uri, Object... parameters) {
        return bodyRequestBuilder(WebClient::post, uri, parameters);
    }

    public RequestBuilder get(@NonNull String uri, Object... parameters) {
        return requestBuilder(WebClient::get, uri, parameters);
    }

    public RequestBuilder delete(@NonNull String uri, Object... parameters) {
        return requestBuilder(WebClient::delete, uri, parameters);
    }

    /**
     * Each call asks the WebClient for a fresh request spec, so builders do not share a spec.
     */
    private BodyRequestBuilder bodyRequestBuilder(Function<WebClient, WebClient.RequestBodyUriSpec> method,
                                                  String uri,
                                                  Object... parameters) {
        return new BodyRequestBuilder(retryTemplate,
                authenticationHeadersProvider,
                errorHandlers,
                method.apply(webClient),
                uri,
                parameters);
    }

    private RequestBuilder requestBuilder(Function<WebClient, WebClient.RequestHeadersUriSpec<?>> method,
                                          String uri,
                                          Object... parameters) {
        return new RequestBuilder(retryTemplate,
                authenticationHeadersProvider,
                errorHandlers,
                method.apply(webClient),
                uri,
                parameters);
    }

}
