/*
 * Turns a work requirement's update stream into futures that complete when the requirement reaches
 * a wanted state. whenRequirementMatches registers a listener through WorkClientImpl, then feeds
 * that listener a freshly fetched copy so a state already reached is seen too. Each listener
 * checks the predicate on every update and, on the first match, unregisters itself and completes
 * its future. The helper also keeps the latest requirement seen in a volatile field, which later
 * calls use for their id.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.ServerErrorException;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SynchronizedPredicatedRunner;
import co.braberen.platform.model.WorkRequirement;
import co.braberen.platform.model.WorkRequirementStatus;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

public class WorkRequirementHelper {

    private final WorkClientImpl workClientImpl;
    /**
     * Written from listener callbacks and read when new listeners are added; volatile makes each
     * write visible to other threads.
     */
    private volatile WorkRequirement workRequirement;

    public WorkRequirementHelper(WorkRequirement workRequirement, WorkClientImpl workClientImpl) {
        this.workRequirement = workRequirement;
        this.workClientImpl = workClientImpl;
    }

    /**
     * The NO_CONTENT status value tags a cancellation by the server, so callers can tell it apart
     * from other subscription errors.
     */
    private static Throwable createSubscriptionCancelledError() {
        return new ServerErrorException(HttpStatus.NO_CONTENT.value(), "Server has cancelled subscription",
                Collections.emptyList());
    }

    public Future<WorkRequirement> whenRequirementMatches(@NonNull Predicate<WorkRequirement> predicate) {
        CompletableFuture<WorkRequirement> future = new CompletableFuture<>();

        SubscriptionEventListener<WorkRequirement> listener = buildRequirementListener(future, predicate);

        // Registering comes before the fetch below, so an update between the two still reaches the
        // listener and is not lost.
        workClientImpl.addWorkRequirementListener(workRequirement, listener);

        // Fetch the current requirement in case updates were missed while adding the listener.
        listener.updated(workClientImpl.getWorkRequirement(workRequirement));

        return future;
    }

    public Future<WorkRequirement> whenRequirementStatusIs(@NonNull WorkRequirementStatus status) {
        // Enum values are compared with ==, so this matches exactly one status, such as WORKING.
        return whenRequirementMatches(wr -> wr.getStatus() == status);
    }

    private SubscriptionEventListener<WorkRequirement> buildRequirementListener(
            CompletableFuture<WorkRequirement> future, Predicate<WorkRequirement> predicate) {

        return new SubscriptionEventListener<WorkRequirement>() {
            // The runner is built with the condition that the future is not yet done, so work
            // passed to it after the future completes is meant to be skipped.
            private final SynchronizedPredicatedRunner runner = new SynchronizedPredicatedRunner(() -> !future.isDone());

            @Override
            public void updated(WorkRequirement updatedRequirement) {
                // The cached requirement is updated before the runner is invoked, so it changes on
                // every update, even after the future has completed.
                WorkRequirementHelper.this.workRequirement = updatedRequirement;

                runner.run(() -> {
                    if (predicate.test(updatedRequirement)) {
                        // The listener is unregistered before the future completes, so code
                        // waiting on the future does not run while this listener is still
                        // registered.
                        workClientImpl.removeWorkRequirementListener(this);
                        future.complete(updatedRequirement);
                    }
                });
            }

            public void subscriptionError(Throwable error) {
                runner.run(() -> {
                    // Like a match, an error unregisters the listener and then completes the
                    // future, here with the subscription error.
                    workClientImpl.removeWorkRequirementListener(this);
                    future.completeExceptionally(error);
                });
            }

            public void subscriptionCancelled() {
                // Completes the future with the NO_CONTENT ServerErrorException from
                // createSubscriptionCancelledError.
                runner.run(() -> future.completeExceptionally(createSubscriptionCancelledError()));
            }
        };
    }
}
