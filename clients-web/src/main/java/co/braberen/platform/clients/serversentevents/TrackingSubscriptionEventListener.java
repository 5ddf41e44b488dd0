package co.braberen.platform.clients.serversentevents;

/**
 * Hands each update on together with the one before it.
 */
public abstract class TrackingSubscriptionEventListener<T> implements SubscriptionEventListener<T> {

    private T previous;
    private boolean initialised;

    @Override
    public synchronized void updated(T latest) {
        if (initialised) {
            changed(previous, latest);
        } else {
            initialised = true;
            trackingInitialised(latest);
        }
        previous = latest;
    }

    /**
     * Called with the first update received.
     */
    protected abstract void trackingInitialised(T latest);

    /**
     * Called with every later update and the update before it.
     */
    protected abstract void changed(T previous, T latest);

}
