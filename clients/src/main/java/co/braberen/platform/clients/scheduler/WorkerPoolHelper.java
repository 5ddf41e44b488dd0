/*
 * Turns a worker pool's update subscription into a Future that completes with the first pool state
 * that passes a predicate. Each wait registers its own listener with WorkerPoolClientImpl and
 * feeds it one fetched state. The listener settles the future on a match, an error or a cancelled
 * subscription, and removes itself on a match or an error. Every update also replaces the stored
 * pool, which later waits use for the pool's id.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.ServerErrorException;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SynchronizedPredicatedRunner;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolStatus;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.http.HttpStatus;

/**
 * Waits on a worker pool's update subscription for a given state, and keeps the latest pool it
 * has seen.
 */
public class WorkerPoolHelper {

    private final WorkerPoolClientImpl workerPoolClientImpl;
    /**
     * Written by listener callbacks, so volatile makes the latest value visible to other threads.
     */
    private volatile WorkerPool workerPool;

    /**
     * The pool must have an id, since each wait passes it to addWorkerPoolListener and
     * getWorkerPool, which use that id.
     */
    public WorkerPoolHelper(WorkerPool workerPool, WorkerPoolClientImpl workerPoolClientImpl) {
        this.workerPool = workerPool;
        this.workerPoolClientImpl = workerPoolClientImpl;
    }

    /**
     * The error carries status code 204 and an empty list.
     */
    private static Throwable createSubscriptionCancelledError() {
        return new ServerErrorException(HttpStatus.NO_CONTENT.value(), "Server has cancelled subscription",
                Collections.emptyList());
    }

    public Future<WorkerPool> whenWorkerPoolMatches(@NonNull Predicate<WorkerPool> predicate) {
        CompletableFuture<WorkerPool> future = new CompletableFuture<>();

        SubscriptionEventListener<WorkerPool> listener = buildWorkerPoolListener(future, predicate);

        // Register before fetching, so no change between the fetch and the subscription is lost.
        workerPoolClientImpl.addWorkerPoolListener(workerPool, listener);
        // Feeding the fetched state through the same listener completes the future at once when
        // the pool already matches.
        listener.updated(workerPoolClientImpl.getWorkerPool(workerPool));

        return future;
    }

    public Future<WorkerPool> whenWorkerPoolStatusIs(@NonNull WorkerPoolStatus status) {
        return whenWorkerPoolMatches(wp -> wp.getStatus() == status);
    }

    private SubscriptionEventListener<WorkerPool> buildWorkerPoolListener(
            CompletableFuture<WorkerPool> future, Predicate<WorkerPool> predicate) {

        return new SubscriptionEventListener<WorkerPool>() {
            // The runner is given the condition that the future is not yet done, and every
            // completion below goes through it.
            private final SynchronizedPredicatedRunner runner = new SynchronizedPredicatedRunner(() -> !future.isDone());

            @Override
            public void updated(WorkerPool updatedWorkerPool) {
                // Written before the predicate check and on every update, so the helper keeps the
                // latest pool even when it does not match.
                WorkerPoolHelper.this.workerPool = updatedWorkerPool;

                runner.run(() -> {
                    if (predicate.test(updatedWorkerPool)) {
                        // The listener is removed before the future completes.
                        workerPoolClientImpl.removeWorkerPoolListener(this);
                        future.complete(updatedWorkerPool);
                    }
                });
            }

            @Override
            public void subscriptionError(Throwable error) {
                runner.run(() -> {
                    workerPoolClientImpl.removeWorkerPoolListener(this);
                    future.completeExceptionally(error);
                });
            }

            @Override
            public void subscriptionCancelled() {
                // Settles the future with the 204 error built above; unlike the other two paths,
                // it does not remove the listener.
                runner.run(() -> future.completeExceptionally(createSubscriptionCancelledError()));
            }
        };
    }
}
