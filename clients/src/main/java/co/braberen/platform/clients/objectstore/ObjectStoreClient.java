package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathsRequest;
import co.braberen.platform.interaction.objectstore.ObjectPathsSliceRequest;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ObjectDetail;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

/**
 * Object Store client.
 */
public interface ObjectStoreClient {

    /**
     * Retrieve a list of all active transfer sessions.  If a session has ended (completed, aborted, or
     * failed) it is no longer returned in this list.
     * 
     * @return list of active sessions
     */
    List<? extends TransferSession> getActiveSessions();

    /**
     * Retrieve a list of all transfer sessions.  This will include all active transfers and those that
     * have ended (completed, aborted, or failed).  Sessions can be removed from the list using method
     * clearInactiveSessions().
     * 
     * @return list of transfer sessions
     */
    List<? extends TransferSession> getAllSessions();    
    
    /**
     * Return true if uploads are active.
     * @return true if uploads active
     */
    boolean isUploadsActive();

    /**
     * Return true if downloads are active.
     * @return true if downloads active
     */
    boolean isDownloadsActive();

    /**
     * Return maximum bytes per second for uploads.  A value of zero means no maximum.
     * @return maximum bytes per second
     */
    int getUploadMaxBytesPerSecond();

    /**
     * Set maximum bytes per second for uploads.  A value of zero means no maximum.
     * @param maxBytesPerSecond max bytes per second
     */
    void setUploadMaxBytesPerSecond(int maxBytesPerSecond);    

    /**
     * Return maximum bytes per second for downloads.  A value of zero means no maximum.
     * @return maximum bytes per second
     */
    int getDownloadMaxBytesPerSecond();

    /**
     * Set maximum bytes per second for downloads.  A value of zero means no maximum.
     * @param maxBytesPerSecond max bytes per second
     */
    void setDownloadMaxBytesPerSecond(int maxBytesPerSecond);
    
    /**
     * Create a new TransferSession to upload a data file to the Object Store.  The object name used
     * will default to be the local filename. 
     * @param namespace namespace
     * @param localFilePath local file to upload
     * @return upload session
     * @throws IOException 
     */
    UploadSession createUploadSession(String namespace, Path localFilePath) throws IOException;

    /**
     * Create a new TransferSession to upload a data file to the Object Store (using given
     * TransferProperties). The object name used will default to be the local filename. 
     * 
     * @param namespace namespace
     * @param localFilePath local file to upload
     * @param transferProperties transfer properties
     * @return upload session
     * @throws IOException 
     */
    UploadSession createUploadSession(
        String namespace, 
        Path localFilePath,
        TransferProperties transferProperties
    ) throws IOException;

    /**
     * Create a new TransferSession to upload a data file to the Object Store.
     * 
     * @param namespace namespace
     * @param localFilePath local file to upload
     * @param objectName object store name for the uploaded file
     * @return upload session
     * @throws IOException 
     */
    UploadSession createUploadSession(
        String namespace, 
        Path localFilePath, 
        String objectName
    ) throws IOException;

    /**
     * Create a new TransferSession to upload a data file to the Object Store (using given
     * TransferProperties).
     * 
     * @param namespace namespace
     * @param localFilePath local file to upload
     * @param objectName object store name for the uploaded file
     * @param transferProperties transfer properties
     * @return upload session
     * @throws IOException 
     */
    UploadSession createUploadSession(
        String namespace, 
        Path localFilePath, 
        String objectName, 
        TransferProperties transferProperties
    ) throws IOException;

    /**
     * Create a new TransferSession to download an object from the Object Store.
     * 
     * @param namespace namespace
     * @param objectName object name
     * @param localFilePath local destination path
     * @return download session
     */
    DownloadSession createDownloadSession(
        String namespace,
        String objectName,
        Path localFilePath
    );    

    /**
     * Create a new TransferSession to download an object from the Object Store using given
     * TransferProperties.
     * 
     * @param namespace namespace
     * @param objectName object name
     * @param localFilePath local destination path
     * @param transferProperties transfer properties
     * @return download session
     */
    DownloadSession createDownloadSession(
        String namespace,
        String objectName,
        Path localFilePath,
        TransferProperties transferProperties
    );    

    /**
     * Enable transfers to be processed.
     */
    void startTransfers();

    /**
     * Stop transfers from being processed.
     */
    void stopTransfers();
    
    /**
     * Clear the list of inactive sessions.  Their outcome will not be available after this call.
     */
    void clearInactiveSessions();

    /**
     * Abort all transfer sessions. 
     */
    void abortAllTransfers();

    /** 
     * Retrieve object details from the Object Store service.
     * 
     * @param namespace namespace
     * @param objectName object name
     * @return object detail
     */
    ObjectDetail getObjectDetail(String namespace, String objectName);

    /** 
     * Return a list of namespaces.
     * @return namespaces
     */
    List<String> getNamespaces();

    /**
     * Return a list of namespace object paths that match given criteria.
     * @param objectPathsRequest request consisting of namespace and optional object path type, path and filter
     * @return object paths
     */
    List<ObjectPath> getNamespaceObjectPaths(ObjectPathsRequest objectPathsRequest);

    /**
     * Stream all namespace object paths that match given criteria.
     * 
     * <p>Note: care is required to ensure that the stream is closed appropriately.
     * 
     * @param objectPathsRequest request consisting of namespace and optional object path type, path and filter
     * @return stream of ObjectPath objects
     */
    Stream<ObjectPath> streamNamespaceObjectPaths(ObjectPathsRequest objectPathsRequest);

    /**
     * Return a page/slice of namespace object paths that match given criteria.
     * 
     * @param objectPathsSliceRequest request consisting of namespace, optional object path type, path and filter, and slice/page info
     * @return object paths
     */
    Slice<ObjectPath> getNamespaceObjectPaths(ObjectPathsSliceRequest objectPathsSliceRequest);

    /**
     * Delete a batch of ObjectPath (file, file-prefix or folder) objects.
     *
     * @param namespace namespace containing the ObjectPath objects
     * @param objectPaths the objects to be deleted
     */
    void deleteObjects(String namespace, Iterable<ObjectPath> objectPaths);

    /**
     * Delete a batch of ObjectPath (file, file-prefix or folder) objects.
     *
     * @param namespace namespace containing the ObjectPath objects
     * @param objectPaths the objects to be deleted
     */
    void deleteObjects(String namespace, ObjectPath... objectPaths);

    /**
     * Create or update a namespace storage configuration.
     *
     * @param namespaceStorageConfig the storage configuration to be updated
     * @return the saved NamespaceStorageConfiguration
     */
    NamespaceStorageConfiguration putNamespaceStorageConfiguration(NamespaceStorageConfiguration namespaceStorageConfig);

    /**
     * Delete a namespace storage configuration for the given namespace.
     *
     * @param namespace the namespace to update
     */
    void deleteNamespaceStorageConfiguration(String namespace);

    /**
     * Get all namespace storage configurations.
     *
     * @return list of namespace storage configurations
     */
    List<NamespaceStorageConfiguration> getNamespaceStorageConfigurations();

    /**
     * Return a new instance of an UploadBatchBuilder.
     * @return builder
     */
    UploadBatchBuilder buildUploadBatch();

    /**
     * Return a new instance of a DownloadBatchBuilder.
     * @return builder
     */
    DownloadBatchBuilder buildDownloadBatch();

}
