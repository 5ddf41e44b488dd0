package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectUploadRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * Creates upload sessions and registers each with the engine. The upload thread count comes from
 * configuration.
 */
class UploadEngine extends TransferEngine<UploadSession> {
    private final ObjectStoreClientProxy proxy;

    private final Executor eventExecutor;

    private final ObjectStoreClientConfigurationProperties configurationProperties;

    UploadEngine(
            @NonNull final ObjectStoreClientProxy proxy,
            @NonNull final Executor eventExecutor,
            @NonNull final ObjectStoreClientConfigurationProperties configurationProperties) {
        super(TransferDirection.UPLOAD, configurationProperties.getUploadThreads());
        this.proxy = proxy;
        this.eventExecutor = eventExecutor;
        this.configurationProperties = configurationProperties;
    }

    /**
     * The chunk count is the ceiling of length / chunkSize. For example, a 10 MiB file with 4 MiB
     * chunks gives 2 full chunks plus a remainder, so 3. A zero-length file gives 0 chunks.
     */
    private static ObjectUploadRequest buildUploadRequest(
            final Path sourcePath,
            final String objectName,
            final TransferProperties transferProperties) throws IOException {
        final File sourceFile = sourcePath.toFile();

        // Missing paths and directories are rejected here, before any session is opened with the
        // object store.
        if (!sourceFile.isFile()) {
            throw new FileNotFoundException(sourcePath.toString());
        }

        // The size sent is the length at this moment. Later changes to the file are not reflected
        // in the request.
        final long fileLength = sourceFile.length();
        final long longChunkCount = fileLength / transferProperties.getChunkSize();

        // Checked before Math.toIntExact so an oversized count fails with this explanatory
        // IllegalArgumentException instead of an ArithmeticException.
        if (longChunkCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(
                    "chunkSize must be large enough so that no more than Integer.MAX_VALUE chunks are required");
        }

        int chunkCount = Math.toIntExact(longChunkCount);
        // A partial final chunk adds one more chunk.
        if (fileLength % transferProperties.getChunkSize() > 0L) {
            ++chunkCount;
        }

        final ObjectUploadRequest uploadRequest = new ObjectUploadRequest();
        uploadRequest.setObjectName(objectName);
        uploadRequest.setObjectSize(fileLength);
        uploadRequest.setChunkSize(transferProperties.getChunkSize());
        uploadRequest.setChunkCount(chunkCount);
        return uploadRequest;
    }

    /**
     * Convenience method that initiates an {@link UploadSession} for a single object specified using a local file path. The
     * object is uploaded using default {@link TransferProperties}.
     *
     * <p>The {@link UploadSession#start()} method must be called in order to actually start the upload session so
     * that it can be configured prior to starting the transfer.
     *
     * @param namespace namespace to which the object will be uploaded
     * @param sourceFilePath The local path which identifies the source file (a local path) containing the data
     *                       to be uploaded. The file name is used as the object name.
     * @return the object-specific {@link UploadSession} object associated with the source file
     * @throws IOException if the request cannot be processed
     */
    UploadSession createUploadSession(
            @NonNull final String namespace,
            @NonNull final Path sourceFilePath) throws IOException {
        return createUploadSession(namespace, sourceFilePath, configurationProperties.getUpload());
    }
    
    /**
     * Convenience method that initiates an {@link UploadSession} for a single object specified using a local file path. The
     * object is uploaded using default {@link TransferProperties}.
     *
     * <p>The {@link UploadSession#start()} method must be called in order to actually start the upload session so
     * that it can be configured prior to starting the transfer.
     *
     * @param namespace namespace to which the object will be uploaded
     * @param objectName object name to which the object will be uploaded
     * @param sourceFilePath The local path which identifies the source file (a local path) containing the data
     *                       to be uploaded.
     * @return the object-specific {@link UploadSession} object associated with the source file
     * @throws IOException if the request cannot be processed
     */
    UploadSession createUploadSession(
            @NonNull final String namespace,
            @NonNull final Path sourceFilePath,
            @NonNull final String objectName) throws IOException {
        return createUploadSession(namespace, sourceFilePath, objectName, configurationProperties.getUpload());
    }

    /**
     * Convenience method that initiates an {@link UploadSession} for a single object specified using a local file path,
     * using the supplied defaults for other properties. The object name is derived from the local file path.
     *
     * <p>The {@link UploadSession#start()} method must be called in order to actually start the upload session so
     * that it can be configured prior to starting the transfer.
     *
     * @param namespace namespace to which the object will be uploaded
     * @param sourceFilePath The local path which identifies the source file (a local path) containing the data
     *                       to be uploaded. The file name is used as the object name.
     * @param transferProperties the properties to be used when initiating a transfer between the local file
     *                             system and the object store
     * @return the object-specific {@link UploadSession} object associated with the source file
     * @throws IOException if the request cannot be processed
     */
    UploadSession createUploadSession(
            @NonNull final String namespace,
            @NonNull final Path sourceFilePath,
            @NonNull final TransferProperties transferProperties) throws IOException {
        // Only the last path element becomes the object name, e.g. /data/in/a.txt uploads as
        // "a.txt". Parent directories are dropped.
        return createUploadSession(namespace, sourceFilePath, sourceFilePath.getFileName().toString(), transferProperties);
    }

    /**
     * Convenience method that initiates an {@link UploadSession} for a single object specified using a local file path,
     * using the supplied properties.
     *
     * <p>The {@link UploadSession#start()} method must be called in order to actually start the upload session so
     * that it can be configured prior to starting the transfer.
     *
     * @param namespace namespace to which the object will be uploaded
     * @param sourceFilePath The local path which identifies the source file (a local path) containing the data
     *                       to be uploaded.
     * @param objectName object name to which the object will be uploaded
     * @param transferProperties the properties to be used when initiating a transfer between the local file
     *                             system and the object store
     * @return the object-specific {@link UploadSession} object associated with the source file
     * @throws IOException if the request cannot be processed
     */
    UploadSession createUploadSession(
            @NonNull final String namespace,
            @NonNull final Path sourceFilePath,
            @NonNull final String objectName,
            @NonNull final TransferProperties transferProperties) throws IOException {
        // The request is built first, so the local file is validated before the remote session is
        // started. The session is registered with the engine only after the proxy returns a
        // session id, so a failure in either step leaves nothing registered.
        final ObjectUploadRequest uploadRequest = buildUploadRequest(sourceFilePath, objectName, transferProperties);
        final String sessionId = proxy.startUploadSession(namespace, uploadRequest);
        final UploadSession session = new UploadSession(this, proxy, getThrottle(), eventExecutor, sessionId,
                sourceFilePath, namespace, uploadRequest, transferProperties);
        addSession(session);
        return session;
    }

    /**
     * Convenience method that initiates an {@link UploadBatchBuilder} which can subsequently be used to specify which local files should be included in the
     * batch and allows additional optional properties to be set.
     *
     * <p>The {@link UploadBatchBuilder#buildIfFilesFound()} method is used to construct the {@link UploadBatch}
     */
    UploadBatchBuilder buildUploadBatch()  {
        // Each call returns a new builder with empty state sharing this engine.
        return new UploadBatchBuilder(this, eventExecutor);
    }
}
