package co.braberen.platform.clients.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathsRequest;
import co.braberen.platform.model.FlattenPath;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

import org.springframework.util.AntPathMatcher;

/**
 * A builder for a {@link DownloadBatch}.
 *
 * @see DownloadEngine
 */
public class DownloadBatchBuilder {

    /**
     * Value equality means overlapping patterns that list the same namespace and object name add
     * it only once.
     */
    @Value
    private static class ObjectEntry {
        String namespace;
        String objectName;
    }

    private final DownloadEngine downloadEngine;
    private final ObjectStoreClientProxy proxy;
    private final Executor eventExecutor;
    private final Set<ObjectEntry> sourceObjectEntries;
    private TransferProperties transferProperties;
    private Path destinationFolder;
    private Function<String, String> fileNameMapper;
    private Function<String, String> flattenFileNameMapper;

    DownloadBatchBuilder(
            @NonNull DownloadEngine downloadEngine,
            @NonNull ObjectStoreClientProxy proxy,
            @NonNull Executor eventExecutor) {

        this.downloadEngine = downloadEngine;
        this.proxy = proxy;
        this.eventExecutor = eventExecutor;
        this.sourceObjectEntries = new HashSet<>();
        this.transferProperties = null;
        this.destinationFolder = null;
        this.fileNameMapper = null;
        this.flattenFileNameMapper = null;
    }

    /**
     * Flatten the structure to one containing only file names.
     *
     * @param pathExpr The object path to be flattened.
     * @return The flattened path.
     */
    private static String mapFileNameOnly(String pathExpr) {
        // For example, "a/b/c.txt" becomes "c.txt"; a name without '/' is returned unchanged.
        final int lastSlashIndex = pathExpr.lastIndexOf('/');
        return lastSlashIndex > -1 ? pathExpr.substring(lastSlashIndex + 1) : pathExpr;
    }

    /**
     * Flatten the structure by replacing path separators with underscores.
     *
     * @param pathExpr The object path to be flattened.
     * @return The flattened path.
     */
    private static String mapReplacePathSeperator(String pathExpr) {
        // For example, "a/b/c.txt" becomes "a_b_c.txt".
        return pathExpr.replace('/', '_');
    }

    /**
     * Get the number of object entries registered in the batch builder.
     * @return the number of pending downloads currently registered
     */
    public int count() {
        return sourceObjectEntries.size();
    }

    /**
     * Add source objects to the downloadables list using an Ant-style
     * pattern for <code>objectNamePattern</code>.
     *
     * <p>
     * This method will enumerate all the objects in the namespace that match
     * the <code>objectNamePattern</code> and will create the download sessions
     * when the download batch is built.
     * <p>
     * If a download already exists for the namespace and objectName combination, the download
     * will not be duplicated.
     *
     * @param namespace         The namespace to download from
     * @param objectNamePattern The object name (path) pattern to download
     * @return This builder
     * @see org.springframework.util.AntPathMatcher for pattern description
     */
    public DownloadBatchBuilder sourceObjects(
            @NonNull String namespace,
            @NonNull String objectNamePattern) {

        // Object names use '/', which is also AntPathMatcher's default separator, so a backslash
        // pattern could never match as intended.
        if (objectNamePattern.contains("\\")) {
            throw new IllegalArgumentException(
                    "Only Unix style path separators ('/') should be used");
        }

        // Lists the namespace flat; the pattern is then applied on the client side to each full
        // object name.
        final ObjectPathsRequest objectPathsRequest = ObjectPathsRequest
                .builder()
                .namespace(namespace)
                .flat(true)
                .build();

        final AntPathMatcher pathMatcher = new AntPathMatcher();
        pathMatcher.setCachePatterns(true);
        pathMatcher.setCaseSensitive(false);

        // The listing happens now, not at build time, so objects stored after this call are not
        // included. A pattern that matches nothing adds nothing.
        this.proxy
                // Fetch an ObjectPath Stream from the object store
                .streamNamespaceObjectPaths(objectPathsRequest)

                // Apply the filter
                .map(ObjectPath::getName)
                .filter(objectName -> pathMatcher.match(objectNamePattern, objectName))

                // Create an ObjectEntry
                .map(objectName -> new ObjectEntry(namespace, objectName))

                // Add the ObjectEntry to the download list
                .forEach(sourceObjectEntries::add);

        return this;
    }

    /**
     * Null means the engine's overload without transfer properties is used.
     */
    public DownloadBatchBuilder transferProperties(TransferProperties transferProperties) {
        this.transferProperties = transferProperties;
        return this;
    }

    public DownloadBatchBuilder destinationFolder(@NonNull Path destinationFolder) {
        this.destinationFolder = destinationFolder;
        return this;
    }

    public DownloadBatchBuilder fileNameMapper(Function<String, String> fileNameMapper) {
        this.fileNameMapper = fileNameMapper;
        return this;
    }

    /**
     * Null clears flattening. FILE_NAME_ONLY can map different objects to the same name, which
     * then fails at build.
     */
    public DownloadBatchBuilder flattenFilePaths(FlattenPath flattenPath) {
        if (flattenPath == null) {
            this.flattenFileNameMapper = null;
            return this;
        }
        switch (flattenPath) {
            case FILE_NAME_ONLY:
                this.flattenFileNameMapper = DownloadBatchBuilder::mapFileNameOnly;
                break;
            case REPLACE_PATH_SEPERATOR:
                this.flattenFileNameMapper = DownloadBatchBuilder::mapReplacePathSeperator;
                break;
            default:
                throw new IllegalArgumentException(
                        "Unrecognised flatten path value: " + flattenPath);
        }
        return this;
    }

    /**
     * If at least one source object was set, build a DownloadBatch ready to execute.
     * Otherwise return an empty optional.
     *
     * @return an optional download batch if at least one source object was set
     */
    public Optional<DownloadBatch> buildIfObjectsFound() {
        // Checked before the empty check, so a missing folder is reported even when no objects
        // matched.
        if (destinationFolder == null) {
            throw new IllegalStateException(
                    "Cannot build DownloadBatch without a destinationFolder");
        }
        // Skip creating the batch if no source objects have been set
        if (sourceObjectEntries.isEmpty()) {
            return Optional.empty();
        }

        final List<DownloadSession> downloadSessions = new ArrayList<>();
        // Sessions come from a HashSet, so their order is unspecified, and so is which of two
        // clashing names is reported.
        try {
            // Track the destination file names for duplicates
            final Set<String> destinationFileNames = new HashSet<>();

            for (ObjectEntry objectEntry : this.sourceObjectEntries) {
                downloadSessions.add(createDownloadSession(objectEntry, destinationFileNames));
            }

        } catch (Exception ex) {
            // Abort all the download sessions
            downloadSessions.forEach(DownloadSession::abort);
            // Sessions created before the failure are aborted first, so a failed build leaves none
            // of them open.
            throw new ObjectStoreClientException("Unable to build DownloadBatch", ex);
        }

        return Optional.of(new DownloadBatch(downloadSessions, eventExecutor));
    }

    private DownloadSession createDownloadSession(
            ObjectEntry objectEntry,
            Set<String> destinationFileNames) {

        // Start with the source object name
        String destinationFileName = objectEntry.getObjectName();

        // Apply any mapping
        if (fileNameMapper != null) {
            // The custom mapper runs before flattening, so the flattener sees the mapped name.
            destinationFileName = fileNameMapper.apply(destinationFileName);
        }

        // Apply any flattening mapper
        if (flattenFileNameMapper != null) {
            destinationFileName = flattenFileNameMapper.apply(destinationFileName);
        }

        // Check that the destination file stays inside the destination folder
        if (!isInsideDestinationFolder(destinationFileName)) {
            throw new ObjectStoreClientException("Download file name would be outside the destination folder: "
                    + destinationFileName);
        }

        // Check for and prohibit duplicates
        if (!destinationFileNames.add(destinationFileName)) {
            // Duplicates fail the whole build rather than letting one download overwrite another.
            throw new ObjectStoreClientException("Duplicated download file name would result in a conflict: "
                    + destinationFileName);
        }

        return this.transferProperties != null
                ? downloadEngine.createDownloadSession(
                    objectEntry.getNamespace(),
                    objectEntry.getObjectName(),
                    destinationFolder,
                    destinationFileName,
                    transferProperties)
                : downloadEngine.createDownloadSession(
                    objectEntry.getNamespace(),
                    objectEntry.getObjectName(),
                    destinationFolder,
                    destinationFileName);
    }

    private boolean isInsideDestinationFolder(String destinationFileName) {
        // With folder "/dl": "../etc/x" normalises to "/etc/x" and is rejected, while "a/../b"
        // becomes "/dl/b" and passes. An absolute name resolves to itself, so it passes only if it
        // lies under the folder. "." resolves to the folder itself and is rejected. startsWith
        // compares whole path elements, so "/dl2/x" does not count as inside "/dl".
        final Path base = destinationFolder.toAbsolutePath().normalize();
        final Path target = base.resolve(destinationFileName).normalize();
        return target.startsWith(base) && !target.equals(base);
    }
}
