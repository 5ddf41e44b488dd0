package co.braberen.platform.clients.objectstore;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Function;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.AntPathMatcher;

/**
 * Used to construct and control a batch of object transfers from the local file system to an object store.
 *
 * <p>An instance of this class supports retrieval of an {@link UploadBatch} container for the transfer sessions.
 *
 * <p>An object of this class is obtained using the {@link UploadEngine#buildUploadBatch()} method.
 */
public class UploadBatchBuilder {
    
    /**
     * Equality covers both the path and the default object name, so the same file found again by a
     * later sourceFiles call with the same directory collapses to one entry in the set.
     */
    @EqualsAndHashCode
    @ToString
    @NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
    private final static class FileEntry{
        @Getter
        private final Path sourceFilePath;

        @Getter
        private final String defaultObjectName;

        public FileEntry(final Path sourceFilePath, final String defaultObjectName) {
            this.sourceFilePath = sourceFilePath;
            this.defaultObjectName = defaultObjectName;
        }
    }
    
    private final UploadEngine uploadEngine;

    private final Executor eventExecutor;

    private final Set<FileEntry> sourceFileEntries;

    private TransferProperties transferProperties;

    private String namespace;

    private Function<String,String> objectNameMapper;

    /**
     * Constructor: this is called by {@link UploadEngine#buildUploadBatch()} and will generally not be called
     * directly from outside of the module.
     *
     * @param uploadEngine the {@link UploadEngine} that manages the uploads
     * @param eventExecutor the {@link Executor} to supply threads to send upload events
     */
    UploadBatchBuilder(@NonNull final UploadEngine uploadEngine, @NonNull final Executor eventExecutor) {
        this.uploadEngine = uploadEngine;
        this.eventExecutor = eventExecutor;

        // Entries accumulate across every sourceFiles call on this builder and are never removed.
        sourceFileEntries = new HashSet<>();
        transferProperties = null;
        namespace = null;
        objectNameMapper = null;
    }

    /**
     * The number of files, currently matching the search criteria, that will be included in the {@link UploadBatch}
     * produced by this builder, if required.
     *
     * @return the number of source files identified so far (but which have not yet been submitted for transfer)
     */
    public int count() {
        return sourceFileEntries.size();
    }

    /**
     * Query for a set of local source files matching the filter pattern in the given directory and all its subdirectories
     * recursively.
     *
     * <p> The source directory specified in the filter pattern must be the same as the source directory passed into
     * this method. The filter pattern cannot specify a different directory.
     *
     * @param sourceDirectoryPath path of a directory containing the files to be uploaded
     * @param sourceFilePattern An <a href="https://ant.apache.org/manual/dirtasks.html#patterns">Ant-style filename pattern</a>,
     *                          relative to {@code sourceDirectoryPath}
     * @return this builder, so that other methods and the {@link #buildIfFilesFound()} method can be chained
     * @throws IOException if there is a problem querying the file system
     */
    public UploadBatchBuilder sourceFiles(
            @NonNull final Path sourceDirectoryPath,
            @NonNull final String sourceFilePattern) throws IOException {
        // Default object names always use '/', so a pattern with '\' could never match and is
        // rejected rather than silently matching nothing.
        if(sourceFilePattern.contains("\\"))
        {
            throw new IllegalArgumentException("Only Unix style path separators ('/') should be used");
        }
        
        final AntPathMatcher pathMatcher = new AntPathMatcher();
        pathMatcher.setCachePatterns(true);
        pathMatcher.setCaseSensitive(false);
        
        // FOLLOW_LINKS makes the walk descend into linked directories as well. The try block
        // closes the directory stream even if matching throws.
        try (final Stream<Path> filePaths = Files.walk(sourceDirectoryPath, FileVisitOption.FOLLOW_LINKS)) {
            // The default object name is the path relative to sourceDirectoryPath with '/'
            // separators, e.g. dir/sub/a.txt under dir gives "sub/a.txt". The pattern is matched
            // against this name, not the absolute path.
            filePaths
                    .filter(p -> p.toFile().isFile())
                    .map(p -> new FileEntry(p, sourceDirectoryPath.relativize(p).toString().replace("\\", "/")))
                    .filter(e -> pathMatcher.match(sourceFilePattern, e.getDefaultObjectName()))
                    .forEach(sourceFileEntries::add);
        }
        return this;
    }

    /**
     * Set the properties used to control the transfer of each object.
     *
     * <p>If this is not set, default transfer properties will be used (these are specified in the
     * client configuration properties).
     *
     * @param transferProperties the properties to be used when initiating a transfer between the local file
     *                                  system and the object store
     * @return this builder, so that other methods and the {@link #buildIfFilesFound()} method can be chained
     */
    public UploadBatchBuilder transferProperties(final TransferProperties transferProperties) {
        this.transferProperties = transferProperties;
        return this;
    }

    /**
     * Set the namespace to which the source file will be uploaded. <code>namespace</code> must be non-null and non-blank
     *
     * @param namespace identifies the namespace to which the object will be uploaded
     * @return this builder, so that other methods and the {@link #buildIfFilesFound()} method can be chained
     */
    public UploadBatchBuilder namespace(@NonNull final String namespace) {
        this.namespace = namespace;
        return this;
    }

    /**
     * Set a function that can be used to modify the object name to which the source file will be uploaded
     *
     * @param objectNameMapper a function that is called with the (relative path within the source files including the file name)
     *                   and returns the object name used for the upload request
     * @return this builder, so that other methods and the {@link #buildIfFilesFound()} method can be chained
     */
    public UploadBatchBuilder objectNameMapper(final Function<String,String> objectNameMapper) {
        this.objectNameMapper = objectNameMapper;
        return this;
    }

    /**
     * Builds an upload batch from the list of local source files identified using the {@link #sourceFiles(Path, String)} method
     * by opening an {@link UploadSession} for each one.
     *
     * <p>The {@link UploadBatch#start()} method must
     * be called in order to actually start the upload sessions. This enables any of the object-specific
     * {@link UploadSession} objects to be retrieved and configured prior to starting the transfers.
     *
     * @return an {@link Optional} {@link UploadBatch} object containing the {@link UploadSession} objects for all matching
     * local files. If no source files match, the property returned by {@link Optional#isEmpty()} will be <code>true</code>.
     */
    public Optional<UploadBatch> buildIfFilesFound() {
        // The namespace is checked before the empty-set shortcut, so a missing or blank namespace
        // throws even when no files were found.
        if(StringUtils.isBlank(namespace))
        {
            throw new IllegalStateException("Cannot build UploadBatch without a namespace");
        }
        
        // Nothing is sent to the object store when no files match.
        if (sourceFileEntries.isEmpty()) {
            return Optional.empty();
        }

        final List<UploadSession> uploadSessions = new ArrayList<>();

        // Each createUploadSession call has already opened a remote session, so on any failure
        // every session created so far is aborted before rethrowing. The session whose creation
        // failed is not in the list.
        try {
            // Object names must be unique within one batch. This set lives only for this build
            // call.
            final Set<String> objectNames = new HashSet<>();
            
            for (final FileEntry fileEntry : sourceFileEntries) {
                uploadSessions.add(createUploadSession(fileEntry, objectNames));
            }
        } catch (final Exception ex) {
            uploadSessions.forEach(TransferSession::abort); // Cleanup
            throw new ObjectStoreClientException("Unable to build UploadBatch", ex);
        }
        
        return Optional.of(new UploadBatch(uploadSessions, eventExecutor));
    }
    
    private UploadSession createUploadSession(FileEntry fileEntry, Set<String> objectNames) throws IOException {
        // The mapper receives the relative default name, e.g. "sub/a.txt", and its result is the
        // object name actually used.
        String objectName = objectNameMapper != null ? objectNameMapper.apply(fileEntry.getDefaultObjectName()) : fileEntry.getDefaultObjectName();
        
        // The duplicate check runs before the remote session for this entry is opened. Set
        // iteration order is unspecified, so which entries got sessions before the conflict can
        // vary between runs.
        if (!objectNames.add(objectName)) {
            throw new ObjectStoreClientException("Duplicated upload object name would result in a conflict: " + objectName);
        }
        
        final Path sourceFilePath = fileEntry.getSourceFilePath();
        
        // Without explicit properties, the engine supplies the upload defaults from its
        // configuration.
        return transferProperties != null  ? uploadEngine.createUploadSession(namespace, sourceFilePath, objectName, transferProperties)
                                          : uploadEngine.createUploadSession(namespace, sourceFilePath, objectName);
    }
}
