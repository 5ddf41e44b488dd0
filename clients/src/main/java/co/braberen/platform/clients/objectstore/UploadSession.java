package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectUploadRequest;
import co.braberen.platform.services.objectstore.util.ChunkUtils;
import co.braberen.platform.services.objectstore.util.HashUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * Allows the management of an object transfer from the local file system to an object storage service.
 *
 * <p>An instance of this class is returned by the {@link UploadEngine#createUploadSession(String, Path)} method in the
 * {@link UploadEngine}.
 */
public class UploadSession extends TransferSession {
    /**
     * Null until openLocalFile runs.
     */
    private MemoryMappedFileReader fileReader;

    UploadSession(
            @NonNull final UploadEngine engine,
            @NonNull final ObjectStoreClientProxy proxy,
            @NonNull final TransferThrottle throttle,
            @NonNull final Executor eventExecutor,
            @NonNull final String sessionId,
            @NonNull final Path localFilePath,
            @NonNull final String namespace,
            @NonNull final ObjectUploadRequest uploadRequest,
            @NonNull final TransferProperties transferProperties) {
        super(engine, proxy, throttle, eventExecutor, sessionId, localFilePath, namespace, uploadRequest.getObjectName(),
                uploadRequest.getObjectSize(), uploadRequest.getChunkSize(), uploadRequest.getChunkCount(),
                transferProperties.getFileMaxAttempts(), TransferDirection.UPLOAD);
    }


    @Override
    void openLocalFile() throws IOException {
        fileReader = new MemoryMappedFileReader(getLocalFilePath());
    }

    @Override
    void closeLocalFile() throws IOException {
        // Makes closing a session that never opened its file a no-op.
        if (fileReader != null) {
            fileReader.close();
        }
    }

    @Override
    String transferChunkForHash(
            final int chunkNumber,
            final int dataSize) throws IOException {
        // The offset uses the session's chunk size, while the dataSize argument is only the
        // number of bytes to read, which can be smaller for the last chunk.
        final long offset = ChunkUtils.calculateChunkOffset(chunkNumber, getChunkSize());
        final byte[] chunkData = fileReader.readBytes(offset, dataSize);
        // The same MD5 is sent with the chunk and returned to the caller.
        final String chunkHash = HashUtils.md5AsBase64(chunkData);
        getProxy().uploadChunk(getSessionId(), chunkNumber, chunkData, chunkHash);
        return chunkHash;
    }
}
