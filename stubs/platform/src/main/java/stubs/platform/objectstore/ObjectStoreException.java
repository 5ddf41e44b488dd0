/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.objectstore;

import lombok.Getter;

import org.springframework.http.HttpStatus;

/**
 * An error of the stand-in object store, answered as an ErrorResponse with its error type.
 */
@Getter
class ObjectStoreException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;
    private final String errorType;

    ObjectStoreException(HttpStatus status, String errorType, String message) {
        super(message);
        this.status = status;
        this.errorType = errorType;
    }
}
