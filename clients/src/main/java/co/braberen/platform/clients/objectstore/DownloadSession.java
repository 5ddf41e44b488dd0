/*
 * Downloads an object chunk by chunk into an in-progress file derived from the destination path,
 * then hands that file to a rename helper on completion or a delete helper on abort. Object size,
 * chunk size and chunk count are taken from the server's download response rather than from the
 * request, so the chunk layout follows what the service returned. Each chunk is checked for
 * presence, expected length and MD5 hash before being written at its offset through a
 * memory-mapped writer. That writer only exists after openLocalFile, so it must run before any
 * chunk is transferred.
 */
package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectDownloadResponse;
import co.braberen.platform.services.objectstore.util.ChunkUtils;
import co.braberen.platform.services.objectstore.util.FileUtils;
import co.braberen.platform.services.objectstore.util.HashUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * Download session.
 */
public class DownloadSession extends TransferSession {

    /**
     * Time limit in milliseconds passed to both the delete helper on abort and the rename helper
     * on complete.
     */
    private static final int FILE_WAIT_TIMEOUT_MILLIS = 5000;

    /**
     * Null until openLocalFile runs; closeLocalFile checks for null, so closing a session that
     * never opened its file does nothing.
     */
    private MemoryMappedFileWriter fileWriter;
    private Path inProgressFilePath;

    DownloadSession(
        @NonNull DownloadEngine engine,
        @NonNull ObjectStoreClientProxy proxy,
        @NonNull TransferThrottle throttle,
        @NonNull Executor eventExecutor,
        @NonNull String sessionId,
        @NonNull Path localFilePath,
        @NonNull ObjectDownloadResponse downloadResponse,
        @NonNull TransferProperties transferProperties
    ) {
        super(engine, 
                proxy, 
                throttle, 
                eventExecutor, 
                sessionId,
                localFilePath,
                downloadResponse.getNamespace(),
                downloadResponse.getObjectName(),
                downloadResponse.getObjectSize(),
                downloadResponse.getChunkSize(),
                downloadResponse.getChunkCount(),
                transferProperties.getFileMaxAttempts(),
                TransferDirection.DOWNLOAD);
        // Derived once from the final path; the same in-progress path is later opened, deleted or
        // renamed.
        inProgressFilePath = FileUtils.buildInProgressFilePath(localFilePath);
    }

    @Override
    void openLocalFile() throws IOException {
        // Parent directories are created before the writer opens the file, so a destination folder
        // that does not yet exist is not an error here.
        FileUtils.createDirectories(inProgressFilePath.getParent());
        fileWriter = new MemoryMappedFileWriter(inProgressFilePath); 
    }

    @Override
    void closeLocalFile() throws IOException {
        if (fileWriter != null)
            fileWriter.close();
    }

    @Override
    String transferChunkForHash(int chunkNumber, int dataSize) throws IOException {
        Chunk chunk = getProxy().downloadChunk(getSessionId(), chunkNumber);                        
        byte[] chunkData = chunk.getData();
        // Three checks run in order, each throwing CHUNK_TRANSFER_EXCEPTION: data present, length
        // equal to dataSize, and Base64 MD5 equal to the server's hash. Nothing is written unless
        // all three pass.
        if (chunkData == null || chunkData.length == 0)                                
            throw new ObjectTransferException(ErrorType.CHUNK_TRANSFER_EXCEPTION, "Server returned no chunk data");            
        if (chunkData.length != dataSize)
            throw new ObjectTransferException(ErrorType.CHUNK_TRANSFER_EXCEPTION, "Server returned unexpected size of chunk data");
        String calculatedHash = HashUtils.md5AsBase64(chunkData);
        if (!calculatedHash.equals(chunk.getHash()))                                
            throw new ObjectTransferException(ErrorType.CHUNK_TRANSFER_EXCEPTION, "Chunk hash returned by service does not match calculated");
        // The offset uses the chunk size from the server response and the writer maps only that
        // region, so chunks can arrive in any order and each lands at its own position.
        long chunkOffset = ChunkUtils.calculateChunkOffset(chunkNumber, getChunkSize());
        fileWriter.writeBytes(chunkOffset, chunkData);
        return calculatedHash;
    }

    @Override
    void onAbort() {
        try {
            FileUtils.waitForDeleteFile(inProgressFilePath, FILE_WAIT_TIMEOUT_MILLIS);
        } catch (Exception ex) {
            // Any failure while waiting is rethrown unchecked with the in-progress path in the
            // message.
            throw new ObjectStoreClientException("Unable to delete in progress file on abort: " + inProgressFilePath, ex);
        }
    }

    @Override
    void onComplete() {
        try {
             FileUtils.waitForRenameReplaceFile(inProgressFilePath, getLocalFilePath(), FILE_WAIT_TIMEOUT_MILLIS);
        } catch (Exception ex) {
            // Any failure while waiting is rethrown unchecked, naming both the in-progress path
            // and the final path.
            throw new ObjectStoreClientException(String.format("Unable to rename in progress file on complete: %s -> %s", inProgressFilePath, getLocalFilePath()), ex);
        }
    }

}
