package co.braberen.platform.clients.objectstore;

import co.braberen.concurrent.ManualResetEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * A simplistic transfer engine.
 * <p>
 * This engine runs a fixed number of daemon threads that run forever.
 * They wait on a ManualResetEvent (transferring), which is set by
 * {@code start()} and reset by {@code stop()}.
 * <p>
 * Each thread takes the next ChunkTask from a ring of per-session
 * queues, then waits at the gate and runs it; a task taken while
 * transfers are stopped is held until they start again.
 */
@Slf4j
abstract class TransferEngine<T extends TransferSession> implements BytesPerSecond {

    private static final int TRANSFER_STOP_WAIT_MILLIS = 100;
    private final List<T> sessions;
    private final BlockingQueueRing<ChunkTask> chunkTaskQueues;

    @Getter(AccessLevel.PROTECTED) private final TransferThrottle throttle;

    private ManualResetEvent transferring;
    private final AtomicInteger runningTasks = new AtomicInteger();
    private List<Thread> threads;

    /**
     * Constructor for a TransferEngine.
     *
     * @param direction a TransferDirection - upload or download
     * @param threadCount the number of transfer threads to use
     */
    TransferEngine(
        @NonNull TransferDirection direction,
        int threadCount
    ) {
        this.sessions = new ArrayList<>();
        this.chunkTaskQueues = new BlockingQueueRing<>();
        this.throttle = new TransferThrottle();
        this.transferring = new ManualResetEvent(false);
        // Threads start here but block in waitOne, because transferring starts unset, until
        // start() is called.
        this.threads = startBackgroundTransferThreads(direction, threadCount);
    }

    /**
     * Are any ChunkTasks being processed?
     *
     * @return True if any transfer thread is running a task, including one that waits on an
     * answer or on the throttle.
     */
    boolean isTransfersActive() {
        return runningTasks.get() > 0;
    }

    /**
     * Add a ChunkTask queue for a specified session.
     *
     * @param sessionId the session ID
     * @param chunkTasks the ChunkTasks to add to the queue
     */
    void enqueueChunkTasks(
        @NonNull String sessionId,
        @NonNull List<ChunkTask> chunkTasks
    ) {
        chunkTaskQueues.createQueue(sessionId, chunkTasks);
    }

    /**
     * Remove a ChunkTask queue for a specified session.
     *
     * @param sessionId the session ID
     */
    void dequeueChunkTasks(@NonNull String sessionId) {
        chunkTaskQueues.removeQueue(sessionId);
    }

    /**
     * Add a transfer session.
     *
     * @param session the transfer session to add
     */
    synchronized void addSession(T session) {
        sessions.add(session);
    }

    /**
     * Get a copy of the complete list of sessions.
     *
     * @return a list of sessions in the engine
     */
    synchronized List<T> getSessions() {
        return new ArrayList<>(sessions);
    }

    /**
     * Get a copy of the list of active sessions.
     *
     * @return a list of active sessions in the engine
     */
    synchronized List<T> getActiveSessions() {
        return sessions.stream()
            .filter(ts -> ts.getStatus().isActive())
            .collect(Collectors.toList());
    }

    /**
     * Clear inactive sessions from the list of sessions in the engine.
     */
    synchronized void clearInactiveSessions() {
        sessions.removeIf(ts -> !ts.getStatus().isActive());
    }

    /**
     * Allow the transfer threads to process chunk tasks.
     */
    synchronized void start() {
        transferring.set();
    }

    /**
     * Stop the transfer threads processing chunk tasks and wait until none are running.
     */
    synchronized void stop() {
        // Reset first so no thread starts a new task. Threads already running a task finish it,
        // which this loop polls for.
        transferring.reset();

        try {
            // Polls every TRANSFER_STOP_WAIT_MILLIS. An interrupt ends the wait early, and stop()
            // may then return while tasks are still running.
            while (isTransfersActive()) {
                Thread.sleep(TRANSFER_STOP_WAIT_MILLIS);
            }
        } catch (InterruptedException exInterrupted) {
            // recover from being interrupted whilst waiting for the transfer
            // threads to stop
            log.warn("Interrupted whilst waiting for transfer threads to stop");
        }
    }

    /**
     * Abort all active sessions.
     */
    synchronized void abortAll() {
        getActiveSessions()
            .forEach(TransferSession::abort);
    }

    /**
     * Method to start a specified number of threads running the
     * background transfer threads code.
     *
     * @param direction direction for the threads
     * @param threadCount number of background threads
     * @return A list of thread instances.
     */
    private List<Thread> startBackgroundTransferThreads(
        TransferDirection direction,
        int threadCount
    ) {
        String namePrefix = direction == TransferDirection.UPLOAD
            ? "up"
            : "down";

        // Thread numbers run from 1 to threadCount inclusive, e.g. 3 upload threads are ydos-up-1
        // to ydos-up-3; zero or a negative count starts none.
        return IntStream
            .rangeClosed(1, threadCount)
            .mapToObj(i -> startBackgroundTransferThread(namePrefix, i))
            .collect(Collectors.toList());
    }

    private Thread startBackgroundTransferThread(
        String namePrefix,
        int threadNumber
    ) {
        Thread thread = new Thread(this::transferChunks);
        // Daemon threads don't keep the JVM alive; the loop never exits on its own.
        thread.setDaemon(true);
        thread.setName(
            String.format("ydos-%s-%d",
                namePrefix,
                threadNumber
            ));
        thread.start();
        return thread;
    }

    private void transferChunks() {
        try {
            // block until transfers are enabled
            while (true) {
                // The gate is checked after the task is taken, so stop() takes effect between
                // tasks, never in the middle of one. Passing the gate and counting the task hold
                // the gate's lock, which reset() takes too, so stop() sees every task that started.
                ChunkTask task = chunkTaskQueues.getNext();
                synchronized (transferring) {
                    transferring.waitOne();
                    runningTasks.incrementAndGet();
                }
                try {
                    task.run();
                } finally {
                    runningTasks.decrementAndGet();
                }
            }
        } catch (InterruptedException exInterrupted) {
            // recover from being interrupted whilst transferring chunks - terminate the thread
        }
    }

    @Override
    public int getMaxBytesPerSecond() {
        return getThrottle().getMaxBytesPerSecond();
    }

    @Override
    public void setMaxBytesPerSecond(final int maxBytesPerSecond) {
        getThrottle().setMaxBytesPerSecond(maxBytesPerSecond);
    }
}
