package co.braberen.platform.clients.localevents;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * An event raised in this process: listeners are called on an executor, with the source and the
 * event data.
 *
 * @param <T> the type of the event data
 */
@Slf4j
public class LocalEvent<T> {

    private final Object source;
    private final Executor executor;
    private final List<LocalEventListener<Object, ? super T>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Constructor for a LocalEvent.
     *
     * @param source   the object raising the event, passed to the listeners
     * @param executor the executor on which the listeners are called
     */
    public LocalEvent(@NonNull Object source, @NonNull Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    /**
     * Add a listener, called for each event raised afterwards.
     *
     * @param listener the listener
     */
    @SuppressWarnings("unchecked")
    public void addListener(@NonNull LocalEventListener<?, ? super T> listener) {
        listeners.add((LocalEventListener<Object, ? super T>) listener);
    }

    /**
     * Raise an event. The data is built once, only if there are listeners, and the listeners are
     * called in the order they were added, in one task on the executor.
     *
     * @param eventDataSupplier supplies the event data
     */
    public void notify(@NonNull Supplier<? extends T> eventDataSupplier) {
        if (listeners.isEmpty()) {
            return;
        }
        final T eventData = eventDataSupplier.get();
        final List<LocalEventListener<Object, ? super T>> currentListeners = new ArrayList<>(listeners);
        executor.execute(() -> currentListeners.forEach(listener -> {
            try {
                listener.onEvent(source, eventData);
            } catch (Exception ex) {
                log.error("Event listener failed", ex);
            }
        }));
    }
}
