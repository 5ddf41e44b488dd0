/*
 * Puts an upload engine and a download engine, both built over one shared service proxy, behind a
 * single client. Transfer work goes to the matching engine: session creation, throughput limits,
 * start and stop, abort, and batch builders. Metadata work goes straight to the proxy: object
 * details, listings, deletes and namespace storage configurations. Calls that act on both engines
 * pass the upload action first and the download action second to FunctionUtils.executeAll, and any
 * exception becomes an ObjectStoreClientException. Instances are meant to come from create, which
 * loads properties, resolves the service URL and wires the three collaborators together.
 */
package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.utils.ConfigurationPropertiesUtils;
import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathsRequest;
import co.braberen.platform.interaction.objectstore.ObjectPathsSliceRequest;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ObjectDetail;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.util.FunctionUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Implementation class for {@link ObjectStoreClient}.
 * <p>
 * The instance should be created with the {@code create()} static factory method.
 */
public class ObjectStoreClientImpl implements ObjectStoreClient {

    /**
     * create passes this same instance to both engines. Metadata calls made here and transfer
     * calls made by the engines therefore reach one service URL with the same retry and
     * authentication setup.
     */
    private final ObjectStoreClientProxy proxy;
    private final UploadEngine uploadEngine;
    private final DownloadEngine downloadEngine;

    ObjectStoreClientImpl(@NonNull ObjectStoreClientProxy proxy,
                          @NonNull UploadEngine uploadEngine,
                          @NonNull DownloadEngine downloadEngine) {
        this.proxy = proxy;
        this.uploadEngine = uploadEngine;
        this.downloadEngine = downloadEngine;
    }

    /**
     * Create an {@link ObjectStoreClient} instance.
     *
     * @param servicesSchema                 Platform services schema.
     * @param retryTemplateFactory           The {@link RetryTemplateFactory} instance to be used with the {@link PlatformWebClient}.
     * @param authenticationHeadersProvider  The {@link AuthenticationHeadersProvider} instance to be used with the {@link PlatformWebClient}.
     * @return A configured {@link ObjectStoreClient} instance
     */
    public static ObjectStoreClientImpl create(
            @NonNull ServicesSchema servicesSchema,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider
    ) {
        // Properties are read from the named resource inside each create call, so every client
        // gets its own configuration object and its own engines.
        ObjectStoreClientConfigurationProperties configurationProperties =
                ConfigurationPropertiesUtils.loadProperties("co.braberen.platform.clients.objectstore.properties", ObjectStoreClientConfigurationProperties.class);

        var configuration = new ObjectStoreClientAutoConfiguration(configurationProperties);

        // An empty result from the schema lookup stops creation with
        // ServicesSchemaMissingUrlException, which names the objectStoreServiceUrl key. No proxy
        // or engine is built in that case.
        String objectStoreServiceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(
                servicesSchema,
                ServicesSchema::getObjectStoreServiceUrl
        ).orElseThrow(() -> new ServicesSchemaMissingUrlException("objectStoreServiceUrl"));

        // The proxy appends the object store path segment to this URL itself, so the schema value
        // is the service base.
        var proxy = new ObjectStoreClientProxy(objectStoreServiceUrl, retryTemplateFactory, authenticationHeadersProvider);

        // Both engines are built from the one proxy, so they share its web client and its retry
        // template.
        UploadEngine uploadEngine = configuration.uploadEngine(proxy);
        DownloadEngine downloadEngine = configuration.downloadEngine(proxy);

        return new ObjectStoreClientImpl(proxy, uploadEngine, downloadEngine);
    }

    @Override
    public List<? extends TransferSession> getActiveSessions() {
        // A new mutable list is built on each call, with upload sessions first and download
        // sessions after them. Adding to it or removing from it does not change either engine's
        // own session list.
        List<TransferSession> activeSessions = new ArrayList<>(uploadEngine.getActiveSessions());
        activeSessions.addAll(downloadEngine.getActiveSessions());
        return activeSessions;
    }

    @Override
    public List<? extends TransferSession> getAllSessions() {
        // This list is merged the same way as the active sessions: a fresh list with uploads
        // first, then downloads.
        List<TransferSession> allSessions = new ArrayList<>(uploadEngine.getSessions());
        allSessions.addAll(downloadEngine.getSessions());
        return allSessions;
    }

    @Override
    public boolean isUploadsActive() {
        // This flag reflects only the upload engine; download activity is reported separately by
        // isDownloadsActive.
        return uploadEngine.isTransfersActive();
    }

    @Override
    public boolean isDownloadsActive() {
        return downloadEngine.isTransfersActive();
    }

    @Override
    public int getUploadMaxBytesPerSecond() {
        return uploadEngine.getMaxBytesPerSecond();
    }

    @Override
    public void setUploadMaxBytesPerSecond(int maxBytesPerSecond) {
        // The value is handed to the upload engine unchanged. This method does not check the
        // range, so zero or negative limits are whatever the engine makes of them.
        uploadEngine.setMaxBytesPerSecond(maxBytesPerSecond);
    }

    @Override
    public int getDownloadMaxBytesPerSecond() {
        return downloadEngine.getMaxBytesPerSecond();
    }

    @Override
    public void setDownloadMaxBytesPerSecond(int maxBytesPerSecond) {
        // The download limit is independent of the upload limit, and each engine keeps its own
        // value.
        downloadEngine.setMaxBytesPerSecond(maxBytesPerSecond);
    }

    @Override
    public UploadSession createUploadSession(
            @NonNull String namespace,
            @NonNull Path sourceFilePath
    ) throws IOException {
        return uploadEngine.createUploadSession(namespace, sourceFilePath);
    }

    @Override
    public UploadSession createUploadSession(
            @NonNull String namespace,
            @NonNull Path sourceFilePath,
            @NonNull TransferProperties properties
    ) throws IOException {
        return uploadEngine.createUploadSession(namespace, sourceFilePath, properties);
    }

    @Override
    public UploadSession createUploadSession(
            @NonNull String namespace,
            @NonNull Path sourceFilePath,
            @NonNull String objectName
    ) throws IOException {
        return uploadEngine.createUploadSession(namespace, sourceFilePath, objectName);
    }

    @Override
    public UploadSession createUploadSession(
            @NonNull String namespace,
            @NonNull Path sourceFilePath,
            @NonNull String objectName,
            @NonNull TransferProperties properties
    ) throws IOException {
        return uploadEngine.createUploadSession(namespace, sourceFilePath, objectName, properties);
    }

    @Override
    public DownloadSession createDownloadSession(
            @NonNull String namespace,
            @NonNull String objectName,
            @NonNull Path destinationFolderPath
    ) {
        return downloadEngine.createDownloadSession(namespace, objectName, destinationFolderPath);
    }

    @Override
    public DownloadSession createDownloadSession(
            @NonNull String namespace,
            @NonNull String objectName,
            @NonNull Path destinationFolderPath,
            @NonNull TransferProperties properties
    ) {
        return downloadEngine.createDownloadSession(namespace, objectName, destinationFolderPath, properties);
    }

    @Override
    public void startTransfers() {
        try {
            // Any exception thrown by executeAll, checked or unchecked, is wrapped. Callers
            // therefore see only ObjectStoreClientException, with the original failure as its
            // cause.
            FunctionUtils.executeAll(
                    uploadEngine::start,
                    downloadEngine::start
            );
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to fully start transfers", ex);
        }
    }

    @Override
    public void stopTransfers() {
        try {
            // Stopping uses the same upload-then-download order and the same wrapping as
            // startTransfers.
            FunctionUtils.executeAll(
                    uploadEngine::stop,
                    downloadEngine::stop
            );
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to fully stop transfers", ex);
        }
    }

    @Override
    public void clearInactiveSessions() {
        try {
            // Clearing inactive sessions is wrapped the same way. A failure in either engine
            // reaches the caller as a single exception with a message about clearing.
            FunctionUtils.executeAll(
                    uploadEngine::clearInactiveSessions,
                    downloadEngine::clearInactiveSessions
            );
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to fully clear inactive sessions", ex);
        }
    }

    @Override
    public void abortAllTransfers() {
        try {
            // Abort failures are wrapped like the other calls that act on both engines, so one
            // catch covers both engines.
            FunctionUtils.executeAll(
                    uploadEngine::abortAll,
                    downloadEngine::abortAll
            );
        } catch (Exception ex) {
            throw new ObjectStoreClientException("Unable to fully abort all transfers", ex);
        }
    }

    @Override
    public ObjectDetail getObjectDetail(
            @NonNull String namespace,
            @NonNull String objectName
    ) {
        // Object metadata does not involve the engines; it is fetched directly through the proxy's
        // authenticated, retried web client.
        return proxy.getObjectDetail(namespace, objectName);
    }

    @Override
    public List<String> getNamespaces() {
        return proxy.getNamespaces();
    }

    @Override
    public List<ObjectPath> getNamespaceObjectPaths(@NonNull ObjectPathsRequest request) {
        // The whole paged stream is collected into a list, so every slice of the listing is
        // fetched before this returns. The Stream variant lets a caller consume paths as slices
        // arrive.
        return streamNamespaceObjectPaths(request).collect(Collectors.toList());
    }

    @Override
    public Stream<ObjectPath> streamNamespaceObjectPaths(@NonNull ObjectPathsRequest request) {
        return proxy.streamNamespaceObjectPaths(request);
    }

    @Override
    public Slice<ObjectPath> getNamespaceObjectPaths(@NonNull ObjectPathsSliceRequest request) {
        // Only the one requested slice is fetched; the caller passes the next slice reference to
        // page further.
        return proxy.getNamespaceObjectPaths(request);
    }

    @Override
    public void deleteObjects(@NonNull String namespace, @NonNull Iterable<ObjectPath> objectPaths) {
        proxy.deleteObjects(namespace, objectPaths);
    }

    @Override
    public void deleteObjects(@NonNull String namespace, ObjectPath... objectPaths) {
        // The varargs array is wrapped as a fixed-size list view and sent through the Iterable
        // overload of the proxy. With no arguments an empty list is sent, and a null array makes
        // Arrays.asList throw NullPointerException.
        proxy.deleteObjects(namespace, Arrays.asList(objectPaths));
    }

    @Override
    public NamespaceStorageConfiguration putNamespaceStorageConfiguration(@NonNull NamespaceStorageConfiguration namespaceStorageConfiguration) {
        return proxy.putNamespaceStorageConfiguration(namespaceStorageConfiguration);
    }

    @Override
    public void deleteNamespaceStorageConfiguration(@NonNull String namespace) {
        proxy.deleteNamespaceStorageConfiguration(namespace);
    }

    @Override
    public List<NamespaceStorageConfiguration> getNamespaceStorageConfigurations() {
        return proxy.getNamespaceStorageConfigurations();
    }

    /**
     * Used for batch uploads using the builder pattern.
     */
    @Override
    public UploadBatchBuilder buildUploadBatch() {
        return uploadEngine.buildUploadBatch();
    }

    /**
     * Used for batch downloads using the builder pattern.
     */
    @Override
    public DownloadBatchBuilder buildDownloadBatch() {
        // Batch builders come from the engines, so batches use the same engine state and
        // throughput limits as single sessions.
        return downloadEngine.buildDownloadBatch();
    }
}
