package co.braberen.platform.clients.objectstore;

import java.util.concurrent.TimeUnit;

/**
 * Limits the bytes per second of all the transfers of one engine. Each chunk reserves the time its
 * bytes take at the maximum rate, after the chunks reserved before it, and waits until the end of
 * that time before it is transferred.
 */
class TransferThrottle implements BytesPerSecond {

    private volatile int maxBytesPerSecond = UNLIMITED;
    private long nextFreeNanos = System.nanoTime();

    @Override
    public int getMaxBytesPerSecond() {
        return maxBytesPerSecond;
    }

    @Override
    public void setMaxBytesPerSecond(int maxBytesPerSecond) {
        this.maxBytesPerSecond = maxBytesPerSecond;
    }

    /**
     * Wait until the given number of bytes may be transferred. Returns at once when unlimited.
     *
     * @param bytes the number of bytes to be transferred
     * @throws InterruptedException if interrupted while waiting
     */
    void acquire(int bytes) throws InterruptedException {
        final long wakeNanos;
        synchronized (this) {
            final int max = maxBytesPerSecond;
            if (max == UNLIMITED) {
                return;
            }
            final long now = System.nanoTime();
            if (nextFreeNanos - now < 0) {
                nextFreeNanos = now;
            }
            nextFreeNanos += bytes * 1_000_000_000L / max;
            wakeNanos = nextFreeNanos;
        }
        TimeUnit.NANOSECONDS.sleep(wakeNanos - System.nanoTime());
    }
}
