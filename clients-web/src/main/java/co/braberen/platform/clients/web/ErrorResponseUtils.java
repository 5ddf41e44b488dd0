/*
 * Turns an error HTTP response into an ErrorResponse and from it into a client or server
 * exception, or only logs it. getErrorResponse reads the body as text and tries to parse it as
 * JSON; an unparsable or empty body falls back to an ErrorResponse made from the status code
 * alone.
 */
package co.braberen.platform.clients.web;

import co.braberen.platform.clients.ClientErrorException;
import co.braberen.platform.clients.ServerErrorException;
import co.braberen.platform.interaction.ErrorResponse;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.web.reactive.function.client.ClientResponse;

import reactor.core.publisher.Mono;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@Slf4j
public final class ErrorResponseUtils {

    /**
     * Jackson readers are immutable, so one shared instance serves all threads.
     */
    private static final ObjectReader ERROR_READER = new ObjectMapper().readerFor(ErrorResponse.class);

    public static Mono<Throwable> logError(@NonNull ClientResponse response) {
        // The mapper returns null, so after logging the result completes empty and no exception is
        // produced.
        return getErrorResponse(response)
                .mapNotNull(er -> {
                    log.warn("Received error: {} > {}", er.getErrorType(), er.getMessage());
                    return null;
                });
    }

    public static Mono<Throwable> buildClientException(@NonNull ClientResponse response) {
        return getErrorResponse(response)
                .map(er -> new ClientErrorException(response.statusCode().value(), er.getMessage(), er.getDetail()));
    }

    public static Mono<Throwable> buildServerException(@NonNull ClientResponse response) {
        return getErrorResponse(response)
                .map(er -> new ServerErrorException(response.statusCode().value(), er.getMessage(), er.getDetail()));
    }

    public static Mono<ErrorResponse> getErrorResponse(@NonNull ClientResponse response) {
        // Example: a 404 whose body is "not found" fails JSON parsing and yields error type "404
        // NOT_FOUND" with message "Not Found".
        return response.bodyToMono(String.class)
                .map(ErrorResponseUtils::deserializeErrorResponse)
                .map(opt -> opt.orElseGet(() -> buildErrorResponseFromStatus(response.statusCode())))
                // fall back to a response built from the status code if the body is empty
                .defaultIfEmpty(buildErrorResponseFromStatus(response.statusCode()));
    }

    private static Optional<ErrorResponse> deserializeErrorResponse(@NonNull String json) {
        try {
            return Optional.of(ERROR_READER.readValue(json));
        } catch (Exception ex) {
            // Logged at trace only, since the fallback still gives the caller a usable error.
            log.trace("Unable to deserialize error response", ex);
            return Optional.empty();
        }
    }

    private static ErrorResponse buildErrorResponseFromStatus(@NonNull HttpStatus status) {
        return ErrorResponse.builder()
                .errorType(status.toString())
                .message(status.getReasonPhrase())
                .build();
    }

}
