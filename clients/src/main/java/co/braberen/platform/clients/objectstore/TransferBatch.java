package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.localevents.LocalEvent;
import co.braberen.platform.clients.objectstore.events.BatchStatusEventData;
import co.braberen.platform.clients.objectstore.events.BatchStatusEventListener;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventListener;
import co.braberen.platform.clients.objectstore.events.SessionProgressEventListener;
import co.braberen.platform.clients.objectstore.events.SessionStatusEventListener;
import co.braberen.util.FunctionUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Base class for batches of Object Store transfer sessions.
 *
 * @param <T> the session type in the batch
 */
@Slf4j
public abstract class TransferBatch<T extends TransferSession> {
    /**
     * Direction of transfer sessions in the batch (upload or download)
     * -- GETTER --
     * Get the direction of the batch (upload or download)
     *
     * @return the transfer direction
     */
    @Getter
    private final TransferDirection direction;
    private final List<T> transferSessions;
    private final LocalEvent<BatchStatusEventData> statusChangedEvent;
    /**
     * Current status of the batch -- GETTER --
     * Get the Current status of the batch.
     *
     */
    @Getter
    private TransferStatus status;

    /**
     * Constructor for a TransferBatch
     *
     * @param direction      the direction for the batch (upload or download)
     * @param transferSessions    the transfer sessions in the batch
     * @param eventExecutor  the executor for dispatching events
     */
    TransferBatch(
        @NonNull TransferDirection direction,
        @NonNull List<T> transferSessions,
        @NonNull Executor eventExecutor
    ) {
        this.direction = direction;
        this.transferSessions = transferSessions;
        this.statusChangedEvent = new LocalEvent<>(this, eventExecutor);
        this.status = TransferStatus.READY;
        // Every session reports its status changes to this batch, and the batch status is derived
        // from them. status is set to READY first because notifySessionStatus reads it as soon as
        // an event arrives.
        this.addSessionListener((SessionStatusEventListener) (session, eventData) -> notifySessionStatus(eventData.getTransferStatus()));
    }

    /**
     * Start all transfer sessions in the batch.
     *
     * @throws ObjectStoreClientException if an error occurs when starting the batch transfers
     */
    public void start() {
        try {
            // forEach stops at the first session that throws, so sessions after it are never
            // started.
            transferSessions.forEach(TransferSession::start);
        } catch (Exception ex) {
            // Aborts before rethrowing so no session keeps running alone. Abort errors are only
            // logged, so the start failure is what the caller sees.
            abortWithLoggedException();
            throw new ObjectStoreClientException("Unable to start all transfer sessions in batch", ex);
        }
    }

    /**
     * Abort all transfer sessions in the batch.
     *
     * @throws ObjectStoreClientException if an error occurs when aborting the batch transfers
     */
    public void abort() {
        try {
            FunctionUtils.executeAll(transferSessions, TransferSession::abort);
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to abort all transfer sessions in batch", ex);
        }
    }

    /**
     * Get an unmodifiable view of the transfer sessions.
     *
     * @return an unmodifiable list of transfer sessions
     */
    public List<T> getTransferSessions() {
        return Collections.unmodifiableList(transferSessions);
    }

    /**
     * Add a listener to be informed of status change events for all transfer sessions in the batch.
     *
     * @param listener listener for transfer session status events
     */
    public void addSessionListener(
        @NonNull SessionStatusEventListener listener
    ) {
        transferSessions.forEach(session -> session.addListener(listener));
    }

    /**
     * Add a listener to be informed of progress change events for all transfer sessions in the batch.
     *
     * @param listener listener for transfer session progress events
     */
    public void addSessionListener(
        @NonNull SessionProgressEventListener listener
    ) {
        transferSessions.forEach(session -> session.addListener(listener));
    }

    /**
     * Add a listener to be informed of error events for all transfer sessions in the batch.
     *
     * @param listener listener for transfer session error events
     */
    public void addSessionListener(
        @NonNull SessionErrorEventListener listener
    ) {
        transferSessions.forEach(session -> session.addListener(listener));
    }

    /**
     * Add a listener to be informed of status change events for the batch.
     *
     * @param listener listener for batch status events
     */
    public void addBatchListener(
        @NonNull BatchStatusEventListener listener
    ) {
        statusChangedEvent.addListener(listener);
    }

    /**
     * Returns a future that completes when the batch status matches the provided predicate.
     *
     * @param statusPredicate a predicate that will be evaluated on each status change
     * @return a future that completes when the batch status matches the predicate
     */
    public Future<TransferBatch<T>> whenStatusMatches(
        @NonNull Predicate<TransferStatus> statusPredicate
    ) {
        CompletableFuture<TransferBatch<T>> completableFuture = new CompletableFuture<>();

        addBatchListener((batch, eventData) -> {
            // Only status changes after this call are seen. If the batch already has a matching
            // status, the future completes only on a later matching change. The listener stays
            // registered; isDone makes later matches no-ops.
            if (!completableFuture.isDone() && statusPredicate.test(eventData.getTransferStatus())) {
                completableFuture.complete(this);
            }
        });

        return completableFuture;
    }

    /**
     * Get the combined transfer statistics for all transfer sessions in the batch.
     *
     * @return the combined transfer statistics for the batch
     */
    public TransferStatistics getStatistics() {
        // With no sessions the result is TransferStatistics.EMPTY.
        return transferSessions.stream()
            .map(TransferSession::getStatistics)
            .reduce(TransferStatistics.EMPTY, TransferStatistics::combine);
    }

    /**
     * Events fire only on a real change, so repeated session events with the same status produce
     * no batch event.
     */
    private void setStatus(TransferStatus status) {
        if (this.status != status) {
            this.status = status;
            this.statusChangedEvent.notify(
                () -> new BatchStatusEventData(status));
        }
    }

    /**
     * Synchronized so that status checks and updates from concurrent session events are applied
     * one at a time.
     */
    private synchronized void notifySessionStatus(TransferStatus sessionStatus) {
        switch (sessionStatus) {
            case UPLOADING:
            case DOWNLOADING:
                // Only the first session to start moves the batch out of READY; later starts are
                // ignored.
                if (status == TransferStatus.READY) {
                    setStatus(sessionStatus);
                }
                break;

            case COMPLETED:
                // Checked on every completion, so the last session to complete is the one that
                // moves the batch to COMPLETED.
                if (transferSessions.stream()
                    .map(TransferSession::getStatus)
                    .allMatch(TransferStatus.COMPLETED::equals)) {
                    setStatus(TransferStatus.COMPLETED);
                }
                break;

            case FAILED:
                // The first failure or abort while active decides the batch status. The status is
                // set before the other sessions are aborted, so the ABORTED events they raise are
                // handled against the new status.
                if (status.isActive()) {
                    setStatus(TransferStatus.FAILED);
                    // One failed session fails the whole batch; the remaining sessions are
                    // aborted.
                    abortWithLoggedException();
                }
                break;

            case ABORTED:
                if (status.isActive()) {
                    setStatus(TransferStatus.ABORTED);
                    abortWithLoggedException();
                }
                break;
        }
    }

    private void abortWithLoggedException() {
        try {
            abort();
        } catch (Exception ex) {
            // Abort errors are logged rather than thrown, so the start failure or session event
            // handling that called this is not interrupted.
            log.error("An error occurred whilst aborting failed batch", ex);
        }
    }
}
