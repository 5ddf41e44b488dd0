package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.web.ErrorResponseUtils;

import com.google.common.base.CaseFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.reactive.function.client.ClientResponse;

import reactor.core.publisher.Mono;

/**
 * Object Store error handler.
 * <p>
 * Converts an {@code ErrorResponse} object to the appropriate type of {@code ObjectTransferException}.
 */
@Slf4j
final class ObjectStoreErrorHandler {

    private ObjectStoreErrorHandler() {}

    static Mono<Throwable> buildException(@NonNull ClientResponse response) {
        return ErrorResponseUtils.getErrorResponse(response)
            .map(er -> new ObjectTransferException(
                parseErrorType(er.getErrorType()),
                er.getMessage(),
                er.getDetail()
            ));
    }

    /**
     * Server error types arrive in UpperCamelCase and are mapped to UPPER_UNDERSCORE constant
     * names, e.g. "SomeError" becomes SOME_ERROR.
     */
    private static ErrorType parseErrorType(String errorType) {
        // Error types are converted from UpperCamelCase to
        // UPPER_UNDERSCORE format to match the corresponding enum values
        String enumValueName =
            CaseFormat.UPPER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, errorType);
        try {
            return ErrorType.valueOf(enumValueName);
        } catch (IllegalArgumentException ex) {
            log.warn("Unrecognised error type in error response received from server: {}",
                errorType);
            // An unrecognised type maps to UNKNOWN instead of propagating
            // IllegalArgumentException, so the caller still gets an ObjectTransferException.
            return ErrorType.UNKNOWN;
        }
    }
}
