package co.braberen.platform.clients.web;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.interaction.pagination.Slice;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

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
 * TBuilder lets the fluent methods return the concrete subclass through getThis().
 */
abstract class AbstractRequestBuilder<TBuilder extends AbstractRequestBuilder<TBuilder>> {

    /**
     * Runs the request exactly once, with no retry.
     */
    private static final Function<Supplier<WebClient.ResponseSpec>, WebClient.ResponseSpec> EMPTY_REQUEST_EXECUTOR =
            Supplier::get;

    /**
     * Adds no headers. Used when no provider is given or after withoutAuthentication().
     */
    private static final AuthenticationHeadersProvider EMPTY_AUTHENTICATION_HEADERS_PROVIDER =
            httpHeaders -> {
            };

    /**
     * Used only when no handler map is supplied. A supplied map replaces both of these rather than
     * adding to them.
     */
    private static final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
            DEFAULT_ERROR_HANDLERS = Map.of(
            HttpStatus::is4xxClientError, ErrorResponseUtils::buildClientException,
            HttpStatus::is5xxServerError, ErrorResponseUtils::buildServerException
    );

    private final WebClient.RequestHeadersSpec<?> request;
    private final Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>> errorHandlers;
    private AuthenticationHeadersProvider authenticationHeadersProvider;
    private Function<Supplier<WebClient.ResponseSpec>, WebClient.ResponseSpec> requestExecutor;

    protected AbstractRequestBuilder(RetryTemplate retryTemplate,
                                  AuthenticationHeadersProvider authenticationHeadersProvider,
                                  Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>>
                                          errorHandlers,
                                  WebClient.RequestHeadersUriSpec<?> request,
                                  String uri,
                                  Object... parameters) {
        // URI template variables are filled from parameters in order.
        this.request = request.uri(uri, parameters);
        // Retry wraps the supplier, so each attempt runs retrieveWithErrorHandlers again.
        this.requestExecutor = retryTemplate != null
                ? response -> retryTemplate.execute(context -> response.get())
                : EMPTY_REQUEST_EXECUTOR;
        this.authenticationHeadersProvider =
                authenticationHeadersProvider != null ? authenticationHeadersProvider : EMPTY_AUTHENTICATION_HEADERS_PROVIDER;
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
     * Affects only this request; the shared RetryTemplate is unchanged.
     */
    public TBuilder withoutRetry() {
        this.requestExecutor = EMPTY_REQUEST_EXECUTOR;
        return getThis();
    }

    public TBuilder withoutAuthentication() {
        this.authenticationHeadersProvider = EMPTY_AUTHENTICATION_HEADERS_PROVIDER;
        return getThis();
    }

    /**
     * block() waits for completion, and the status handlers turn 4xx and 5xx responses into
     * exceptions thrown here.
     */
    public void request() {
        retrieve()
                .bodyToMono(Void.class)
                .block();
    }

    public <T> T request(Class<T> responseClass) {
        return retrieve()
                .bodyToMono(responseClass)
                .block();
    }

    @Deprecated
    public <T> T request(ParameterizedTypeReference<T> responseTypeRef) {
        return retrieve()
                .bodyToMono(responseTypeRef)
                .block();
    }

    public <T> List<T> requestList(Class<T> responseClass) {
        return retrieve()
                .bodyToFlux(responseClass)
                .collectList()
                .block();
    }

    /**
     * Element type is supplied at runtime, because Slice<T> alone would lose T to erasure when
     * decoding.
     */
    public <T> Slice<T> requestSlice(Class<T> responseClass) {
        var type =
                ResolvableType.forClassWithGenerics(Slice.class, responseClass).getType();
        return retrieve()
                .bodyToMono(ParameterizedTypeReference.<Slice<T>>forType(type))
                .block();
    }

    /**
     * Not blocked: nothing is sent until the returned Flux is subscribed. The Accept header is set
     * on this builder's request.
     */
    public <T> Flux<ServerSentEvent<T>> requestStream(Class<T> responseClass) {
        request.accept(MediaType.TEXT_EVENT_STREAM);
        var type =
                ResolvableType.forClassWithGenerics(ServerSentEvent.class, responseClass).getType();
        return retrieve()
                .bodyToFlux(ParameterizedTypeReference.<ServerSentEvent<T>>forType(type));
    }

    public ResponseEntity<Void> requestEntity() {
        return retrieve()
                .toBodilessEntity()
                .block();
    }

    public <T> ResponseEntity<T> requestEntity(Class<T> responseClass) {
        return retrieve()
                .toEntity(responseClass)
                .block();
    }

    public <T> ResponseEntity<List<T>> requestListEntity(Class<T> responseClass) {
        return retrieve()
                .toEntityList(responseClass)
                .block();
    }

    protected abstract TBuilder getThis();

    /**
     * The executor decides whether the request is built once or under the retry template.
     */
    private WebClient.ResponseSpec retrieve() {
        return requestExecutor.apply(this::retrieveWithErrorHandlers);
    }

    private WebClient.ResponseSpec retrieveWithErrorHandlers() {
        // Authentication headers are added only at send time, so withoutAuthentication() works
        // whenever it is called before sending.
        final WebClient.ResponseSpec responseSpec = request.headers(authenticationHeadersProvider::addHeaders)
                .retrieve();
        // Each predicate becomes an onStatus handler. Map iteration order is not fixed, so
        // overlapping predicates have no defined precedence.
        errorHandlers.forEach(responseSpec::onStatus);
        return responseSpec;
    }

}
