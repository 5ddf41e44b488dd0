package co.braberen.platform.clients.objectstore;

import java.util.List;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * A batch of one or more uploads from a given {@link UploadBatchBuilder} that will be
 * uploaded by the transfer engine.
 *
 * @see TransferBatch
 * @see UploadBatchBuilder
 * @see UploadSession
 */
public class UploadBatch extends TransferBatch<UploadSession> {

    /**
     * Package-private, so batches are created only by UploadBatchBuilder. The direction is fixed
     * to UPLOAD.
     */
    UploadBatch(
            @NonNull List<UploadSession> uploadSessions,
            @NonNull Executor eventExecutor) {
        super(TransferDirection.UPLOAD, uploadSessions, eventExecutor);
    }
}
