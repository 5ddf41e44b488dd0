package co.braberen.platform.clients.objectstore;

import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * An Object Store client exception returned by the server.
 * <p>
 * The error type contained in the exception can be used to determine
 * the cause of the error.
 */
public class ObjectTransferException extends ObjectStoreClientException {

    private static final long serialVersionUID = 1L;

    /**
     * An <code>ErrorType</code> object that represents the error type reported by the server.
     * <p>
     * This can be used to take additional actions depending on the type of error.
     */
    @Getter
    private final ErrorType errorType;

    /**
     * Detailed information about the error cause.
     */
    @Getter
    private final List<String> detail;

    /**
     * Constructs a {@code ObjectTransferException} with the specified error type and message.
     *
     * @param errorType an <code>ErrorType</code> object
     * @param message   the error message
     */
    public ObjectTransferException(
        @NonNull ErrorType errorType,
        @NonNull String message
    ) {
        super(message);
        this.errorType = errorType;
        // detail is never null; this constructor always gives an empty list.
        this.detail = Collections.emptyList();
    }

    /**
     * Constructs a {@code ObjectTransferException} with the specified error type, message and detail.
     *
     * @param errorType an <code>ErrorType</code> object
     * @param message   the error message
     * @param detail    additional information about the error
     */
    public ObjectTransferException(
        @NonNull ErrorType errorType,
        @NonNull String message,
        List<String> detail
    ) {
        super(message);
        this.errorType = errorType;
        // List.copyOf takes a snapshot, so later changes to the caller's list don't show through.
        // The result is unmodifiable, and it throws NullPointerException if any element is null. A
        // null list becomes empty.
        this.detail = detail != null ? List.copyOf(detail) : Collections.emptyList();
    }
}
