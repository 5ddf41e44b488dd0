package co.braberen.platform.clients;

import java.util.List;

/**
 * Thrown for a 4xx client error, with the status, message and detail of the response.
 */
public class ClientErrorException extends ServiceClientException {

    private static final long serialVersionUID = 1L;

    public ClientErrorException(int httpStatusCode, String message, List<String> detail) {
        super(httpStatusCode, message, detail);
    }

}
