package co.braberen.platform.clients.configuration;

import java.io.Serializable;

/**
 * Indicates that a service client cannot be configured because
 * missing URL configuration and no default URL to fall back on
 *
 */
public class ServicesSchemaMissingUrlException extends RuntimeException implements Serializable {
    private static final long serialVersionUID = 1L;

    public ServicesSchemaMissingUrlException(String urlPropertyName) {
        // urlPropertyName goes into the message as given; null prints as "null".
        super(String.format("Either property %s or defaultUrl must be specified", urlPropertyName));
    }
}
