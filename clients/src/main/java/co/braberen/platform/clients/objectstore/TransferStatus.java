package co.braberen.platform.clients.objectstore;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Status of a transfer session or batch.
 */
@Getter
@AllArgsConstructor
public enum TransferStatus {

    READY(true),
    UPLOADING(true),
    DOWNLOADING(true),
    COMPLETED(false),
    FAILED(false),
    ABORTED(false);

    /**
     * True while the transfer has not yet finished.
     */
    private final boolean active;

    /**
     * Has the transfer finished (completed, failed or aborted)?
     *
     * @return true if the status is final
     */
    public boolean isFinished() {
        return !active;
    }
}
