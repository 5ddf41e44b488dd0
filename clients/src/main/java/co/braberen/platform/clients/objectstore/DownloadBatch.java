package co.braberen.platform.clients.objectstore;

import java.util.List;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * A batch of one or more downloads from a given {@link DownloadBatchBuilder} that will be
 * downloaded by the transfer engine.
 *
 * @see TransferBatch
 * @see DownloadBatchBuilder
 * @see DownloadSession
 */
public class DownloadBatch extends TransferBatch<DownloadSession> {

    /**
     * Package-private, so batches are created only by DownloadBatchBuilder. The direction is fixed
     * to DOWNLOAD.
     */
    DownloadBatch(
            @NonNull List<DownloadSession> downloadSessions,
            @NonNull Executor eventExecutor) {
        super(TransferDirection.DOWNLOAD, downloadSessions, eventExecutor);
    }
}
