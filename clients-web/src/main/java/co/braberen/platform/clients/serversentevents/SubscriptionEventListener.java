package co.braberen.platform.clients.serversentevents;

/**
 * Receives the updates of one subscribed entity; each update carries the whole entity.
 */
public interface SubscriptionEventListener<T> {

    void updated(T item);

    /**
     * The stream failed and reconnecting did not help; no further updates follow.
     */
    default void subscriptionError(Throwable error) {
    }

    /**
     * The server ended the stream; no further updates follow.
     */
    default void subscriptionCancelled() {
    }

}
