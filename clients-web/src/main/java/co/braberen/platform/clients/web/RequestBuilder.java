/*
 * Request builder for GET and DELETE; it adds no methods, so it offers only the header, retry,
 * authentication and terminal calls of AbstractRequestBuilder.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.AuthenticationHeadersProvider;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.springframework.http.HttpStatus;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class RequestBuilder extends AbstractRequestBuilder<RequestBuilder> {

    /**
     * Package-private, so instances come only from code in this package.
     */
    RequestBuilder(RetryTemplate retryTemplate,
                   AuthenticationHeadersProvider authenticationHeadersProvider,
                   Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>> errorHandlers,
                   WebClient.RequestHeadersUriSpec<?> request,
                   String uri,
                   Object... parameters) {
        super(retryTemplate, authenticationHeadersProvider, errorHandlers, request, uri, parameters);
    }

    /**
     * Returning this as RequestBuilder keeps chained calls on the concrete type.
     */
    @Override
    protected RequestBuilder getThis() {
        return this;
    }

}
