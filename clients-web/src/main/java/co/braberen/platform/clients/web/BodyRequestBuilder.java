/*
 * Request builder for PUT and POST that can also carry a body; each withBody variant sets the
 * content type and the body together on the same spec the parent sends.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.AuthenticationHeadersProvider;

import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.reactive.function.BodyInserters;
import org.springframework.web.reactive.function.client.ClientResponse;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

public class BodyRequestBuilder extends AbstractRequestBuilder<BodyRequestBuilder> {

    /**
     * The same object passed to the parent, kept here with its body-spec type because only that
     * type offers contentType and body.
     */
    private final WebClient.RequestBodySpec request;

    BodyRequestBuilder(RetryTemplate retryTemplate,
                       AuthenticationHeadersProvider authenticationHeadersProvider,
                       Map<Predicate<HttpStatus>, Function<ClientResponse, Mono<? extends Throwable>>> errorHandlers,
                       WebClient.RequestBodyUriSpec request,
                       String uri,
                       Object... parameters) {
        super(retryTemplate, authenticationHeadersProvider, errorHandlers, request, uri, parameters);
        this.request = request;
    }

    @Override
    protected BodyRequestBuilder getThis() {
        return this;
    }

    public BodyRequestBuilder withBody(@NonNull MediaType contentType, Object body) {
        // A null body leaves both the body and the content type unset, so the request goes out
        // without either.
        if (body != null) {
            request.contentType(contentType)
                    .body(BodyInserters.fromValue(body));
        }

        return this;
    }

    /**
     * The object goes to BodyInserters.fromValue and is encoded by the client's codecs for JSON.
     */
    public BodyRequestBuilder withJsonBody(Object body) {
        return withBody(MediaType.APPLICATION_JSON, body);
    }

    public BodyRequestBuilder withTextBody(String body) {
        return withBody(MediaType.TEXT_PLAIN, body);
    }

    public BodyRequestBuilder withBinaryBody(byte[] body) {
        return withBody(MediaType.APPLICATION_OCTET_STREAM, body);
    }

}
