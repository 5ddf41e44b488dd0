/*
 * Turns a compute requirement's update subscription into a Future that completes with the first
 * version matching a predicate. whenRequirementMatches registers a listener with ComputeClientImpl
 * and then feeds that listener one freshly fetched copy. The listener stores each version it sees
 * in the shared volatile field and checks the predicate through a runner guarded by the future not
 * being done. Subscription errors and cancellation complete the future exceptionally.
 */
package co.braberen.platform.clients.compute;

import co.braberen.platform.clients.ServerErrorException;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SynchronizedPredicatedRunner;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementStatus;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

/**
 * Waits on a compute requirement's update subscription for a given state, and keeps the latest
 * requirement it has seen.
 */
public class ComputeRequirementHelper {

    private final ComputeClientImpl computeClientImpl;
    /**
     * Written by listener callbacks, so volatile makes the latest value visible to other threads.
     */
    private volatile ComputeRequirement computeRequirement;

    public ComputeRequirementHelper(ComputeRequirement computeRequirement, ComputeClientImpl computeClientImpl) {
        this.computeRequirement = computeRequirement;
        this.computeClientImpl = computeClientImpl;
    }

    /**
     * The cancellation error carries status 204 and an empty list of details.
     */
    private static Throwable createSubscriptionCancelledError() {
        return new ServerErrorException(HttpStatus.NO_CONTENT.value(), "Server has cancelled subscription",
                Collections.emptyList());
    }

    public Future<ComputeRequirement> whenRequirementMatches(@NonNull Predicate<ComputeRequirement> predicate) {
        CompletableFuture<ComputeRequirement> future = new CompletableFuture<>();

        SubscriptionEventListener<ComputeRequirement> listener = buildRequirementListener(future, predicate);

        // Register before fetching, so no change between the fetch and the subscription is lost.
        computeClientImpl.addComputeRequirementListener(computeRequirement, listener);
        // If the fetched state already matches, this call completes the future at once, before any
        // event arrives.
        listener.updated(computeClientImpl.getComputeRequirement(computeRequirement));

        return future;
    }

    public Future<ComputeRequirement> whenRequirementStatusIs(@NonNull ComputeRequirementStatus status) {
        // Compares with ==, which is correct for enum constants.
        return whenRequirementMatches(cr -> cr.getStatus() == status);
    }

    private SubscriptionEventListener<ComputeRequirement> buildRequirementListener(
            CompletableFuture<ComputeRequirement> future, Predicate<ComputeRequirement> predicate) {

        return new SubscriptionEventListener<ComputeRequirement>() {
            // The runner's condition is !future.isDone(), so the actions it runs are guarded by
            // the future still being open.
            private final SynchronizedPredicatedRunner runner = new SynchronizedPredicatedRunner(() -> !future.isDone());

            @Override
            public void updated(ComputeRequirement updatedRequirement) {
                // Stored even when the predicate fails, so a later whenRequirementMatches call
                // subscribes using the latest version seen.
                ComputeRequirementHelper.this.computeRequirement = updatedRequirement;

                runner.run(() -> {
                    if (predicate.test(updatedRequirement)) {
                        // The listener unsubscribes itself before completing the future.
                        computeClientImpl.removeComputeRequirementListener(this);
                        future.complete(updatedRequirement);
                    }
                });
            }

            @Override
            public void subscriptionError(Throwable error) {
                runner.run(() -> {
                    computeClientImpl.removeComputeRequirementListener(this);
                    future.completeExceptionally(error);
                });
            }

            @Override
            public void subscriptionCancelled() {
                runner.run(() -> future.completeExceptionally(createSubscriptionCancelledError()));
            }
        };
    }
}
