/*
 * Classifies Object Store service errors, each constant carrying a sessionFatal flag that Lombok
 * exposes as isSessionFatal().
 */
package co.braberen.platform.clients.objectstore;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Object Store service error types. 
 */
@Getter
@AllArgsConstructor
public enum ErrorType {

    CHUNK_TRANSFER_EXCEPTION(false),
    OBJECT_TRANSFER_EXCEPTION(false),
    INVALID_SESSION_EXCEPTION(true),
    INVALID_REQUEST_EXCEPTION(false),
    INTERNAL_SERVER_EXCEPTION(false),
    NOT_AUTHORISED_EXCEPTION(true),
    OBJECT_NOT_FOUND_EXCEPTION(true),
    SESSION_CLOSE_EXCEPTION(false),
    SESSION_NOT_FOUND_EXCEPTION(true),
    STORAGE_PROVIDER_EXCEPTION(true),
    INSUFFICIENT_CAPACITY_EXCEPTION(true),
    UNKNOWN(false);

    /**
     * Set once per constant through the generated all-arguments constructor.
     */
    private final boolean sessionFatal;

}
