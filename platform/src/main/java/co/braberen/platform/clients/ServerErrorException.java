package co.braberen.platform.clients;

import java.util.List;

/**
 * Thrown for a 5xx server error (or a subscription the server has ended), with the status,
 * message and detail of the response.
 */
public class ServerErrorException extends ServiceClientException {

    private static final long serialVersionUID = 1L;

    public ServerErrorException(int httpStatusCode, String message, List<String> detail) {
        super(httpStatusCode, message, detail);
    }

}
