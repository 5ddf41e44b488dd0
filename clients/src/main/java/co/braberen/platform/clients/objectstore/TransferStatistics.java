package co.braberen.platform.clients.objectstore;

import java.time.Duration;
import java.time.Instant;

import lombok.Value;

/**
 * Statistics of one or more transfers: bytes transferred, and the time from the first start to
 * the last end (or to now while a transfer is running).
 */
@Value
public class TransferStatistics {

    public static final TransferStatistics EMPTY = new TransferStatistics(0L, null, null);

    long bytesTransferred;
    Instant startTime;
    Instant endTime;

    /**
     * Get the average transfer speed.
     *
     * @return bits per second, 0 before any transfer has started
     */
    public long getTransferSpeedBitsPerSecond() {
        if (startTime == null) {
            return 0L;
        }
        long elapsedNanos = Duration.between(startTime, endTime != null ? endTime : Instant.now()).toNanos();
        return elapsedNanos > 0 ? (long) (bytesTransferred * 8.0 * 1e9 / elapsedNanos) : 0L;
    }

    /**
     * Combine these statistics with others: bytes are summed, and the time runs from the earliest
     * start to the latest end.
     *
     * @param other the other statistics
     * @return the combined statistics
     */
    public TransferStatistics combine(TransferStatistics other) {
        return new TransferStatistics(bytesTransferred + other.bytesTransferred,
                startTime == null || (other.startTime != null && other.startTime.isBefore(startTime)) ? other.startTime : startTime,
                endTime == null || (other.endTime != null && other.endTime.isAfter(endTime)) ? other.endTime : endTime);
    }
}
