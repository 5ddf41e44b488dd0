package co.braberen.platform.clients.serversentevents;

import co.braberen.platform.clients.ClientErrorException;
import co.braberen.platform.model.RetryProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.codec.ServerSentEvent;

import reactor.core.Disposable;
import reactor.core.publisher.Flux;
import reactor.util.retry.Retry;

/**
 * Keeps one stream of server-sent events per entity id, shared by all listeners of that id, until
 * its last listener is removed or the manager is closed. Each event carries the whole entity. The
 * server ending a stream cancels the subscription; a failed or dropped stream is reopened with the
 * back-off of the retry properties, except after a 4xx, which ends the subscription in error.
 * Listeners are called outside the manager's lock, so they may add or remove listeners from their
 * callbacks.
 */
@Slf4j
public class SubscriptionManager<T> implements AutoCloseable {

    private final Function<String, Flux<ServerSentEvent<T>>> streamFactory;
    private final Retry retry;
    private final Map<String, Subscription> subscriptions = new HashMap<>();
    private boolean closed;

    public SubscriptionManager(@NonNull Function<String, Flux<ServerSentEvent<T>>> streamFactory,
                               @NonNull RetryProperties retryProperties) {
        this.streamFactory = streamFactory;
        // Reopened for as long as it fails, except on a 4xx; the back-off starts again from the
        // initial interval once a reopened stream delivers an event.
        this.retry = Retry.backoff(Long.MAX_VALUE, Duration.ofMillis(retryProperties.getInitialIntervalMillis()))
                .maxBackoff(Duration.ofMillis(retryProperties.getMaxIntervalMillis()))
                .transientErrors(true)
                .filter(error -> !(error instanceof ClientErrorException));
    }

    public void addListener(@NonNull String id, @NonNull SubscriptionEventListener<T> listener) {
        final Subscription subscription;
        final Flux<ServerSentEvent<T>> stream;
        synchronized (this) {
            if (closed) {
                throw new IllegalStateException("Subscription manager is closed");
            }
            if (subscriptions.containsKey(id)) {
                subscriptions.get(id).listeners.add(listener);
                return;
            }
            stream = streamFactory.apply(id);
            subscription = new Subscription();
            subscription.listeners.add(listener);
            subscriptions.put(id, subscription);
        }
        // Subscribed outside the lock, since a stream may signal on this thread.
        final Disposable disposable = stream
                .retryWhen(retry)
                .subscribe(event -> {
                            if (event.data() != null) {
                                notifyListeners(listeners(subscription), l -> l.updated(event.data()));
                            }
                        },
                        error -> notifyListeners(end(id, subscription), l -> l.subscriptionError(error)),
                        () -> notifyListeners(end(id, subscription), SubscriptionEventListener::subscriptionCancelled));
        synchronized (this) {
            if (subscriptions.get(id) == subscription) {
                subscription.disposable = disposable;
            } else {
                disposable.dispose();
            }
        }
    }

    /**
     * Removes the listener from every id; an id left without listeners has its stream closed.
     */
    public synchronized void removeListener(@NonNull SubscriptionEventListener<T> listener) {
        subscriptions.values().removeIf(subscription -> {
            subscription.listeners.remove(listener);
            if (subscription.listeners.isEmpty()) {
                subscription.dispose();
                return true;
            }
            return false;
        });
    }

    /**
     * Closes every stream and tells the listeners that their subscriptions are cancelled.
     */
    @Override
    public void close() {
        final List<SubscriptionEventListener<T>> listeners = new ArrayList<>();
        synchronized (this) {
            closed = true;
            subscriptions.values().forEach(subscription -> {
                subscription.dispose();
                listeners.addAll(subscription.listeners);
            });
            subscriptions.clear();
        }
        notifyListeners(listeners, SubscriptionEventListener::subscriptionCancelled);
    }

    private synchronized List<SubscriptionEventListener<T>> listeners(Subscription subscription) {
        return new ArrayList<>(subscription.listeners);
    }

    /**
     * Forgets the id's subscription, if it is still the current one, and returns its listeners.
     */
    private synchronized List<SubscriptionEventListener<T>> end(String id, Subscription subscription) {
        return subscriptions.remove(id, subscription) ? new ArrayList<>(subscription.listeners) : List.of();
    }

    private void notifyListeners(List<SubscriptionEventListener<T>> listeners,
                                 Consumer<SubscriptionEventListener<T>> callback) {
        for (SubscriptionEventListener<T> listener : listeners) {
            try {
                callback.accept(listener);
            } catch (RuntimeException e) {
                log.warn("Subscription listener failed", e);
            }
        }
    }

    private final class Subscription {

        private final Set<SubscriptionEventListener<T>> listeners = new LinkedHashSet<>();
        private Disposable disposable;

        private void dispose() {
            if (disposable != null) {
                disposable.dispose();
            }
        }

    }

}
