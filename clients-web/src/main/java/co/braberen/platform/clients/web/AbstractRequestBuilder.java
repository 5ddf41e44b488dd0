/*
 * Fluent request builder shared by the body and bodiless builders. The constructor fixes the URI
 * on a WebClient request spec, the with... methods adjust headers, retry and authentication on
 * that same spec, and one terminal method sends it. Every blocking terminal goes through execute,
 * which adds authentication headers and runs retrieveWithErrorHandlers once or under the retry
 * template, then decodes and blocks for the body or entity. requestStream follows the same header
 * and error path but returns a Flux without blocking or retry. Subclasses supply getThis so
 * chained calls keep their own type.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.interaction.pagination.Slice;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.ResolvableType;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * The self type parameter lets the inherited with... methods return the concrete builder.
 */
abstract class AbstractRequestBuilder<TBuilder extends AbstractRequestBuilder<TBuilder>> {

    /**
     * Adds nothing, so "no authentication" needs no null checks at send time.
     */
    private static final AuthenticationHeadersProvider EMPTY_AUTHENTICATION_HEADERS_PROVIDER =
            httpHeaders -> {
            };

    /**
     * Used when the client was built without any errorHandler; 4xx statuses become client
     * exceptions and 5xx statuses server exceptions, both read from the error body.
     */
    private static final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
            DEFAULT_ERROR_HANDLERS = Map.of(
            HttpStatus::is4xxClientError, ErrorResponseUtils::buildClientException,
            HttpStatus::is5xxServerError, ErrorResponseUtils::buildServerException
    );

    /**
     * Holds the URI already applied, so every header change and every retrieve works on this one
     * spec.
     */
    private final WebClient.RequestHeadersSpec<?> request;
    private final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>> errorHandlers;
    private AuthenticationHeadersProvider authenticationHeadersProvider;
    private RetryTemplate retryTemplate;

    protected AbstractRequestBuilder(RetryTemplate retryTemplate,
                                  AuthenticationHeadersProvider authenticationHeadersProvider,
                                  Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
                                          errorHandlers,
                                  WebClient.RequestHeadersUriSpec<?> request,
                                  String uri,
                                  Object... parameters) {
        // Parameters fill the URI template placeholders in order, e.g. "/clients/{id}" with 7
        // gives "/clients/7".
        this.request = request.uri(uri, parameters);
        this.retryTemplate = retryTemplate;
        this.authenticationHeadersProvider =
                authenticationHeadersProvider != null ? authenticationHeadersProvider : EMPTY_AUTHENTICATION_HEADERS_PROVIDER;
        // A non-null map replaces the defaults wholly rather than adding to them.
        this.errorHandlers = errorHandlers != null ? errorHandlers : DEFAULT_ERROR_HANDLERS;
    }

    public TBuilder withHeaders(Consumer<HttpHeaders> headersConsumer) {
        request.headers(headersConsumer);
        return getThis();
    }

    public TBuilder withHeader(@NonNull String headerName, @NonNull String headerValue) {
        request.headers(h -> h.add(headerName, headerValue));
        return getThis();
    }

    /**
     * A null template makes execute send the request a single time.
     */
    public TBuilder withoutRetry() {
        this.retryTemplate = null;
        return getThis();
    }

    public TBuilder withoutAuthentication() {
        this.authenticationHeadersProvider = EMPTY_AUTHENTICATION_HEADERS_PROVIDER;
        return getThis();
    }

    /**
     * Waits for the response and discards any body; an error status still throws through the
     * handlers.
     */
    public void request() {
        execute(response -> response
                .bodyToMono(Void.class)
                .block());
    }

    /**
     * An empty body makes block() return null.
     */
    public <T> T request(Class<T> responseClass) {
        return execute(response -> response
                .bodyToMono(responseClass)
                .block());
    }

    @Deprecated
    public <T> T request(ParameterizedTypeReference<T> responseTypeRef) {
        return execute(response -> response
                .bodyToMono(responseTypeRef)
                .block());
    }

    public <T> List<T> requestList(Class<T> responseClass) {
        return execute(response -> response
                .bodyToMono(listType(responseClass))
                .block());
    }

    /**
     * Slice<T> is built at run time because a Class alone cannot express the generic element type
     * to the decoder.
     */
    public <T> Slice<T> requestSlice(Class<T> responseClass) {
        var type =
                ResolvableType.forClassWithGenerics(Slice.class, responseClass).getType();
        return execute(response -> response
                .bodyToMono(ParameterizedTypeReference.<Slice<T>>forType(type))
                .block());
    }

    /**
     * Nothing is sent until the Flux is subscribed; the retry template is not applied, and
     * authentication headers are added on every call of this method.
     */
    public <T> Flux<ServerSentEvent<T>> requestStream(Class<T> responseClass) {
        request.accept(MediaType.TEXT_EVENT_STREAM);
        var type =
                ResolvableType.forClassWithGenerics(ServerSentEvent.class, responseClass).getType();
        request.headers(authenticationHeadersProvider::addHeaders);
        return retrieveWithErrorHandlers()
                .bodyToFlux(ParameterizedTypeReference.<ServerSentEvent<T>>forType(type));
    }

    public ResponseEntity<Void> requestEntity() {
        return execute(response -> response
                .toBodilessEntity()
                .block());
    }

    public <T> ResponseEntity<T> requestEntity(Class<T> responseClass) {
        return execute(response -> response
                .toEntity(responseClass)
                .block());
    }

    public <T> ResponseEntity<List<T>> requestListEntity(Class<T> responseClass) {
        return execute(response -> response
                .toEntity(listType(responseClass))
                .block());
    }

    /**
     * Returns this typed as the subclass, which every fluent method hands back.
     */
    protected abstract TBuilder getThis();

    /**
     * Sends the request and waits for its result, once or under the retry template: each attempt
     * sends it again.
     */
    private <T> T execute(Function<WebClient.ResponseSpec, T> call) {
        // Authentication headers are added only at send time, so withoutAuthentication() works
        // whenever it is called before sending, and only once, so a retry does not repeat them.
        request.headers(authenticationHeadersProvider::addHeaders);
        return retryTemplate != null
                ? retryTemplate.execute(context -> call.apply(retrieveWithErrorHandlers()))
                : call.apply(retrieveWithErrorHandlers());
    }

    /**
     * A JSON array is decoded as one list, so that String elements are not read line by line.
     */
    private static <T> ParameterizedTypeReference<List<T>> listType(Class<T> elementClass) {
        return ParameterizedTypeReference.forType(ResolvableType.forClassWithGenerics(List.class, elementClass).getType());
    }

    /**
     * Calls retrieve anew on each use, so under retry each attempt performs a fresh exchange with
     * the same handlers, registered in the map's iteration order.
     */
    private WebClient.ResponseSpec retrieveWithErrorHandlers() {
        final WebClient.ResponseSpec responseSpec = request.retrieve();
        errorHandlers.forEach(responseSpec::onStatus);
        return responseSpec;
    }

}
