package co.braberen.platform.clients.localevents;

/**
 * A listener of a {@link LocalEvent}.
 *
 * @param <S> the type of the event source
 * @param <T> the type of the event data
 */
@FunctionalInterface
public interface LocalEventListener<S, T> {

    /**
     * Called on the event's executor for each event.
     *
     * @param source    the object that raised the event
     * @param eventData the event data
     */
    void onEvent(S source, T eventData);
}
