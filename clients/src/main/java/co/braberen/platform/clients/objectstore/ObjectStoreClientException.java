/*
 * Unchecked exception whose message must be non-null and whose cause may be null; DownloadSession
 * uses it to wrap failures from the file delete and rename helpers.
 */
package co.braberen.platform.clients.objectstore;

import lombok.NonNull;

/**
 * Object Store client exception.
 */  
public class ObjectStoreClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    public ObjectStoreClientException(@NonNull String message) {
        super(message);
    }

    public ObjectStoreClientException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }

}
