package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.localevents.LocalEvent;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventData;
import co.braberen.platform.clients.objectstore.events.SessionErrorEventListener;
import co.braberen.platform.clients.objectstore.events.SessionProgressEventData;
import co.braberen.platform.clients.objectstore.events.SessionProgressEventListener;
import co.braberen.platform.clients.objectstore.events.SessionStatusEventData;
import co.braberen.platform.clients.objectstore.events.SessionStatusEventListener;
import co.braberen.platform.services.objectstore.util.ChunkUtils;
import co.braberen.platform.services.objectstore.util.HashUtils;
import co.braberen.util.FunctionUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Base class of the transfer of one object between a local file and the object store, in chunks
 * run by the engine's transfer threads.
 * <p>
 * A session is READY until started, then UPLOADING or DOWNLOADING, and ends exactly once as
 * COMPLETED, FAILED or ABORTED, with a status event for each change. Chunks that fail are tried
 * again, all the missing ones at once after the others of the attempt have run, up to the file's
 * maximum number of attempts; an error the service marks as fatal to the session fails it at once.
 */
@Slf4j
public abstract class TransferSession {

    private final TransferEngine<?> engine;
    @Getter(AccessLevel.PACKAGE) private final ObjectStoreClientProxy proxy;
    private final TransferThrottle throttle;
    @Getter private final String sessionId;
    @Getter private final Path localFilePath;
    private final String namespace;
    private final String objectName;
    private final long objectSize;
    @Getter private final int chunkSize;
    @Getter private final int chunkCount;
    private final int fileMaxAttempts;
    private final TransferDirection direction;

    private final LocalEvent<SessionStatusEventData> statusEvent;
    private final LocalEvent<SessionProgressEventData> progressEvent;
    private final LocalEvent<SessionErrorEventData> errorEvent;

    /**
     * Chunk hashes by chunk index (chunk number - 1), null while the chunk is missing.
     */
    private final AtomicReferenceArray<String> chunkHashes;
    private final AtomicLong bytesTransferred = new AtomicLong();
    private final AtomicInteger attempts = new AtomicInteger();
    private final AtomicInteger outstandingChunks = new AtomicInteger();

    /**
     * Set by the one path (complete, fail or abort) that ends the session.
     */
    private final AtomicBoolean ending = new AtomicBoolean();

    @Getter private volatile TransferStatus status = TransferStatus.READY;
    private volatile Instant startTime;
    private volatile Instant endTime;

    TransferSession(
        @NonNull TransferEngine<?> engine,
        @NonNull ObjectStoreClientProxy proxy,
        @NonNull TransferThrottle throttle,
        @NonNull Executor eventExecutor,
        @NonNull String sessionId,
        @NonNull Path localFilePath,
        @NonNull String namespace,
        @NonNull String objectName,
        long objectSize,
        int chunkSize,
        int chunkCount,
        int fileMaxAttempts,
        @NonNull TransferDirection direction
    ) {
        this.engine = engine;
        this.proxy = proxy;
        this.throttle = throttle;
        this.sessionId = sessionId;
        this.localFilePath = localFilePath;
        this.namespace = namespace;
        this.objectName = objectName;
        this.objectSize = objectSize;
        this.chunkSize = chunkSize;
        this.chunkCount = chunkCount;
        this.fileMaxAttempts = fileMaxAttempts;
        this.direction = direction;
        this.statusEvent = new LocalEvent<>(this, eventExecutor);
        this.progressEvent = new LocalEvent<>(this, eventExecutor);
        this.errorEvent = new LocalEvent<>(this, eventExecutor);
        this.chunkHashes = new AtomicReferenceArray<>(chunkCount);
    }

    abstract void openLocalFile() throws IOException;

    abstract void closeLocalFile() throws IOException;

    /**
     * Transfer one chunk.
     *
     * @param chunkNumber the chunk number, from 1
     * @param dataSize    the number of bytes of this chunk
     * @return the Base64 MD5 hash of the chunk
     */
    abstract String transferChunkForHash(int chunkNumber, int dataSize) throws IOException;

    void onAbort() {
    }

    void onComplete() {
    }

    /**
     * Start the transfer: the chunks are queued for the engine's transfer threads. Does nothing
     * unless the session is READY.
     */
    public void start() {
        if (status != TransferStatus.READY || ending.get()) {
            return;
        }
        startTime = Instant.now();
        try {
            openLocalFile();
        } catch (Exception ex) {
            fail(new ObjectStoreClientException("Unable to open local file: " + localFilePath, ex));
            return;
        }
        if (!setActiveStatus(direction == TransferDirection.UPLOAD ? TransferStatus.UPLOADING : TransferStatus.DOWNLOADING)) {
            // Aborted while the file was being opened: the abort may have found nothing to close.
            FunctionUtils.executeQuietly(this::closeLocalFile);
            FunctionUtils.executeQuietly(this::onAbort);
            return;
        }
        if (chunkCount == 0) {
            complete();
        } else {
            enqueueChunks(IntStream.rangeClosed(1, chunkCount).boxed().collect(Collectors.toList()));
        }
    }

    /**
     * Abort the transfer, in the object store too. Does nothing once the session has ended.
     *
     * @throws ObjectStoreClientException if the session could not be fully aborted (it still ends
     *                                    ABORTED)
     */
    public void abort() {
        if (!ending.compareAndSet(false, true)) {
            return;
        }
        try {
            engine.dequeueChunkTasks(sessionId);
            FunctionUtils.executeAll(() -> proxy.abortTransfer(sessionId), this::closeLocalFile, this::onAbort);
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to fully abort session " + sessionId, ex);
        } finally {
            end(TransferStatus.ABORTED);
        }
    }

    /**
     * Get the statistics of this transfer so far.
     *
     * @return the statistics
     */
    public TransferStatistics getStatistics() {
        return new TransferStatistics(bytesTransferred.get(), startTime, endTime);
    }

    public void addListener(@NonNull SessionStatusEventListener listener) {
        statusEvent.addListener(listener);
    }

    public void addListener(@NonNull SessionProgressEventListener listener) {
        progressEvent.addListener(listener);
    }

    public void addListener(@NonNull SessionErrorEventListener listener) {
        errorEvent.addListener(listener);
    }

    private void enqueueChunks(List<Integer> chunkNumbers) {
        attempts.incrementAndGet();
        outstandingChunks.set(chunkNumbers.size());
        List<ChunkTask> tasks = new ArrayList<>();
        for (int chunkNumber : chunkNumbers) {
            int bytes = ChunkUtils.getSpecificChunkSize(chunkNumber, chunkCount, chunkSize, objectSize);
            tasks.add(new ChunkTask(bytes, () -> transferChunk(chunkNumber, bytes)));
        }
        engine.enqueueChunkTasks(sessionId, tasks);
    }

    /**
     * Runs on a transfer thread. Catches everything, since an exception would end the thread.
     */
    private void transferChunk(int chunkNumber, int bytes) {
        // Tasks already taken from the queue still run after the session has ended.
        if (ending.get()) {
            return;
        }
        try {
            throttle.acquire(bytes);
            if (ending.get()) {
                return;
            }
            chunkHashes.set(chunkNumber - 1, transferChunkForHash(chunkNumber, bytes));
            bytesTransferred.addAndGet(bytes);
            progressEvent.notify(SessionProgressEventData::new);
        } catch (Exception ex) {
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            if (ex instanceof ObjectTransferException && ((ObjectTransferException) ex).getErrorType().isSessionFatal()) {
                fail(ex);
                return;
            }
            if (!ending.get()) {
                notifyError(String.format("Chunk %d of %d failed: %s", chunkNumber, chunkCount, ex.getMessage()));
            }
        }
        if (outstandingChunks.decrementAndGet() == 0) {
            endAttempt();
        }
    }

    /**
     * Runs once all the chunks of an attempt have run.
     */
    private void endAttempt() {
        if (ending.get()) {
            return;
        }
        List<Integer> missingChunkNumbers = IntStream.rangeClosed(1, chunkCount)
            .filter(chunkNumber -> chunkHashes.get(chunkNumber - 1) == null)
            .boxed()
            .collect(Collectors.toList());
        if (missingChunkNumbers.isEmpty()) {
            complete();
        } else if (attempts.get() < fileMaxAttempts) {
            enqueueChunks(missingChunkNumbers);
        } else {
            fail(new ObjectStoreClientException(String.format("%d of %d chunks not transferred after %d attempts",
                missingChunkNumbers.size(), chunkCount, attempts.get())));
        }
    }

    private void complete() {
        if (!ending.compareAndSet(false, true)) {
            return;
        }
        try {
            List<String> hashes = IntStream.range(0, chunkCount)
                .mapToObj(chunkHashes::get)
                .collect(Collectors.toList());
            proxy.completeTransfer(sessionId, HashUtils.summaryMD5AsBase64Url(hashes));
            closeLocalFile();
            onComplete();
        } catch (Exception ex) {
            failEnding(ex);
            return;
        }
        end(TransferStatus.COMPLETED);
    }

    private void fail(Exception ex) {
        if (ending.compareAndSet(false, true)) {
            failEnding(ex);
        }
    }

    private void failEnding(Exception ex) {
        engine.dequeueChunkTasks(sessionId);
        FunctionUtils.executeQuietly(() -> proxy.abortTransfer(sessionId));
        FunctionUtils.executeQuietly(this::closeLocalFile);
        FunctionUtils.executeQuietly(this::onAbort)
            .ifPresent(cleanupEx -> log.warn("Session {}: {}", sessionId, cleanupEx.getMessage()));
        notifyError("Transfer failed: " + ex.getMessage());
        end(TransferStatus.FAILED);
    }

    private void notifyError(String message) {
        log.debug("Session {} ({} '{}'): {}", sessionId, namespace, objectName, message);
        errorEvent.notify(() -> new SessionErrorEventData(namespace, objectName, message));
    }

    /**
     * Synchronized with {@link #end} so that a session that has begun to end keeps its final status.
     */
    private synchronized boolean setActiveStatus(TransferStatus activeStatus) {
        if (ending.get()) {
            return false;
        }
        setStatus(activeStatus);
        return true;
    }

    private synchronized void end(TransferStatus finalStatus) {
        endTime = Instant.now();
        setStatus(finalStatus);
    }

    private void setStatus(TransferStatus newStatus) {
        status = newStatus;
        statusEvent.notify(() -> new SessionStatusEventData(namespace, objectName, newStatus));
    }
}
