/*
 * Runtime exception carrying the HTTP status of a failed request and a list of detail lines, which
 * every constructor leaves non-null. toString renders the class name, status, message and details.
 */
package co.braberen.platform.clients;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

@Getter
public class ServiceClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private static final String LINE_PREFIX = "\n> ";

    /**
     * HTTP status code of the request that generated the exception.
     */
    private final int httpStatusCode;
    
    /**
     * More detailed error message. May be an empty list but will not be null.
     */
    private final List<String> detail;

    public ServiceClientException(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
        this.detail = Collections.emptyList();
    }

    public ServiceClientException(int httpStatusCode, String message) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.detail = Collections.emptyList();
    }

    public ServiceClientException(int httpStatusCode, String message, Throwable cause) {
        super(message, cause);
        this.httpStatusCode = httpStatusCode;
        this.detail = Collections.emptyList();
    }

    /**
     * A null detail becomes the empty list; otherwise a copy is wrapped unmodifiable, so later
     * changes to the caller's list are not seen.
     */
    public ServiceClientException(int httpStatusCode, String message, List<String> detail) {
        super(message);
        this.httpStatusCode = httpStatusCode;
        this.detail = detail != null ?
                Collections.unmodifiableList(new ArrayList<>(detail)) :
                Collections.emptyList();
    }
    
    @Override
    public String toString() {
        String detailMessage = "";
        if(!this.detail.isEmpty()) {
            // With details [a, b] this yields "\n> a\n> b\n", putting each detail on its own
            // prefixed line.
            detailMessage = LINE_PREFIX + String.join(LINE_PREFIX, this.detail) + "\n";
        }
        // Without a message, the status-only constructor's output shows "null" here.
        return String.format("%s: [HTTP %d] %s%s", getClass().getSimpleName(), httpStatusCode, getMessage(), detailMessage);
    }
}
