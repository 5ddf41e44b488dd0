package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectDownloadRequest;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import lombok.NonNull;

/**
 * Download engine.
 */
class DownloadEngine extends TransferEngine<DownloadSession> {

    private final ObjectStoreClientProxy proxy;
    private final Executor eventExecutor;
    private final ObjectStoreClientConfigurationProperties configurationProperties;

    DownloadEngine(
        @NonNull ObjectStoreClientProxy proxy, 
        @NonNull Executor eventExecutor,
        @NonNull ObjectStoreClientConfigurationProperties configurationProperties
    ) {
        // The base engine's thread count is the configured downloadThreads value.
        super(TransferDirection.DOWNLOAD, configurationProperties.getDownloadThreads());  
        this.proxy = proxy;
        this.eventExecutor = eventExecutor;
        this.configurationProperties = configurationProperties;
    }

    /**
     * Only the object name and the requested chunk size are sent. The session takes its chunk size
     * and chunk count from the server's response, not from this request.
     */
    private static ObjectDownloadRequest buildDownloadRequest(String objectName, TransferProperties transferProperties) {
        var downloadRequest = new ObjectDownloadRequest();
        downloadRequest.setObjectName(objectName);
        downloadRequest.setChunkSize(transferProperties.getChunkSize());
        return downloadRequest;
    }

    /** 
     * Create a download session for the given object in the specified namespace, with default local filename = object name.  
     * @param namespace namespace
     * @param objectName object name
     * @param destinationFolderPath local directory where the object will be stored (as a file named the same as the object name)
     * @return download session
     */
    DownloadSession createDownloadSession(
        @NonNull String namespace,
        @NonNull String objectName,
        @NonNull Path destinationFolderPath
    ) {        
        // Defaults: the local file is named after the object, and the engine-wide download
        // TransferProperties from configuration are used.
        return createDownloadSession(namespace, objectName, destinationFolderPath, objectName, this.configurationProperties.getDownload());
    }

    /** 
     * Create a download session for the given object in the specified namespace, and with the given local filename.  
     * @param namespace namespace
     * @param objectName object name
     * @param destinationFolderPath local directory where the object will be stored (as a file named destinationFileName)
     * @param destinationFileName targeted filename for local file which contains object data downloaded from ObjectStore service 
     * @return download session
     */
    DownloadSession createDownloadSession(
        @NonNull String namespace,
        @NonNull String objectName,
        @NonNull Path destinationFolderPath,
        @NonNull String destinationFileName
    ) {
        // Uses the engine-wide download TransferProperties from configuration.
        return createDownloadSession(namespace, objectName, destinationFolderPath, destinationFileName, this.configurationProperties.getDownload());
    }


    /** 
     * Create a download session for the given object in the specified namespace (using given TransferProperties), with default local filename = object name.  
     * @param namespace namespace
     * @param objectName object name
     * @param destinationFolderPath local directory where the object will be stored (as a file named the same as the object name)
     * @param transferProperties transfer properties
     * @return download session
     */
    DownloadSession createDownloadSession(
        @NonNull String namespace,
        @NonNull String objectName,
        @NonNull Path destinationFolderPath,
        @NonNull TransferProperties transferProperties
    ) {        
        // The local file name defaults to the object name.
        return createDownloadSession(namespace, objectName, destinationFolderPath, objectName, transferProperties);
    }

    /** 
     * Create a download session for the given object in the specified namespace (using given TransferProperties), and with the given local filename.  
     * @param namespace namespace
     * @param objectName object name
     * @param destinationFolderPath local directory where the object will be stored (as a file named destinationFileName)
     * @param destinationFileName targeted filename for local file which contains object data downloaded from ObjectStore service 
     * @param transferProperties transfer properties
     * @return download session
     */
    DownloadSession createDownloadSession(
        @NonNull String namespace,
        @NonNull String objectName,
        @NonNull Path destinationFolderPath,
        @NonNull String destinationFileName,
        @NonNull TransferProperties transferProperties
    ) {        
        // Path.resolve returns destinationFileName itself when it is absolute, which replaces the
        // folder entirely.
        final var destinationPath = destinationFolderPath.resolve(destinationFileName);        
        final var downloadRequest = buildDownloadRequest(objectName, transferProperties);
        // The server session is started before any local state exists. If this call throws,
        // nothing is registered with the engine.
        final var downloadResponse = proxy.startDownloadSession(namespace, downloadRequest);
        // Object size, chunk size and chunk count come from the server response. From
        // transferProperties only the file attempt limit is used.
        final var session = new DownloadSession(this, proxy, getThrottle(), eventExecutor, downloadResponse.getSessionId(), destinationPath, downloadResponse, transferProperties);
        // The session is registered only after it has been fully constructed.
        addSession(session);
        return session;
    }

    /** 
     * Return a builder for a batch of downloads.
     * @return download batch builder
     */
    DownloadBatchBuilder buildDownloadBatch() {
        // Each builder shares this engine's proxy and event executor.
        return new DownloadBatchBuilder(this, proxy, eventExecutor);
    }

}
