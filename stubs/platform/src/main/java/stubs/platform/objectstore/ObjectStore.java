/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.objectstore;

import co.braberen.platform.interaction.objectstore.ObjectDownloadRequest;
import co.braberen.platform.interaction.objectstore.ObjectDownloadResponse;
import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathType;
import co.braberen.platform.interaction.objectstore.ObjectUploadRequest;
import co.braberen.platform.interaction.objectstore.TransferStatusResponse;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ObjectDetail;
import co.braberen.platform.services.objectstore.util.ChunkUtils;
import co.braberen.platform.services.objectstore.util.HashUtils;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;

/**
 * Stand-in object store: objects as bytes in memory per namespace and name, upload and download
 * sessions in chunks, and namespace storage configurations.
 */
@Component
public class ObjectStore {

    /**
     * The largest chunk: the clients buffer at most 10 MiB of a response body.
     */
    static final int MAX_CHUNK_SIZE = 10 * 1024 * 1024;

    private static class StoredObject {
        byte[] data;
        Instant lastModified;
    }

    private static class Session {
        boolean upload;
        String namespace;
        String objectName;
        long objectSize;
        int chunkSize;
        int chunkCount;
        /** Upload: the chunks received. Download: the object's bytes when the session started. */
        Map<Integer, byte[]> chunks = new HashMap<>();
        byte[] data;

        byte[] chunk(int chunkNumber) {
            if (upload) {
                return chunks.get(chunkNumber);
            }
            int offset = (int) ChunkUtils.calculateChunkOffset(chunkNumber, chunkSize);
            return Arrays.copyOfRange(data, offset, offset + ChunkUtils.getSpecificChunkSize(chunkNumber, chunkCount, chunkSize, objectSize));
        }
    }

    private final Map<String, NavigableMap<String, StoredObject>> objects = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, NamespaceStorageConfiguration> configurations = new TreeMap<>();

    synchronized String startUpload(String namespace, ObjectUploadRequest request) {
        if (request.getObjectName() == null || request.getObjectName().isBlank() || request.getObjectSize() == null
                || request.getChunkSize() == null || request.getChunkCount() == null
                || request.getChunkSize() <= 0 || request.getChunkSize() > MAX_CHUNK_SIZE
                || !ChunkUtils.validateChunkValues(request.getChunkCount(), request.getChunkSize(), request.getObjectSize())) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidRequestException", "Invalid upload request: " + request);
        }
        Session session = new Session();
        session.upload = true;
        session.namespace = namespace;
        session.objectName = request.getObjectName();
        session.objectSize = request.getObjectSize();
        session.chunkSize = request.getChunkSize();
        session.chunkCount = request.getChunkCount();
        return addSession(session);
    }

    synchronized void putChunk(String sessionId, int chunkNumber, byte[] data, String contentMd5) {
        Session session = session(sessionId);
        if (!session.upload || chunkNumber < 1 || chunkNumber > session.chunkCount
                || data.length != ChunkUtils.getSpecificChunkSize(chunkNumber, session.chunkCount, session.chunkSize, session.objectSize)) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidRequestException",
                    String.format("Unexpected chunk %d of %d bytes", chunkNumber, data.length));
        }
        if (!HashUtils.md5AsBase64(data).equals(contentMd5)) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "ChunkTransferException",
                    String.format("Content-MD5 does not match chunk %d", chunkNumber));
        }
        session.chunks.put(chunkNumber, data);
    }

    synchronized ObjectDownloadResponse startDownload(String namespace, ObjectDownloadRequest request) {
        StoredObject object = object(namespace, request.getObjectName());
        Session session = new Session();
        session.namespace = namespace;
        session.objectName = request.getObjectName();
        session.data = object.data;
        session.objectSize = object.data.length;
        session.chunkSize = request.getChunkSize() != null && request.getChunkSize() > 0
                ? Math.min(request.getChunkSize(), MAX_CHUNK_SIZE)
                : MAX_CHUNK_SIZE;
        session.chunkCount = ChunkUtils.calculateChunkCount(session.chunkSize, session.objectSize);
        return ObjectDownloadResponse.builder()
                .sessionId(addSession(session))
                .namespace(namespace)
                .objectName(session.objectName)
                .objectSize(session.objectSize)
                .chunkSize(session.chunkSize)
                .chunkCount(session.chunkCount)
                .build();
    }

    synchronized byte[] getChunk(String sessionId, int chunkNumber) {
        Session session = session(sessionId);
        if (session.upload || chunkNumber < 1 || chunkNumber > session.chunkCount) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidRequestException", "No chunk " + chunkNumber);
        }
        return session.chunk(chunkNumber);
    }

    /**
     * Checks that every chunk is there and that the summary hash matches them; an upload then
     * stores (or replaces) the object.
     */
    synchronized void complete(String sessionId, String summaryHash) {
        Session session = session(sessionId);
        List<String> hashes = new ArrayList<>();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int chunkNumber = 1; chunkNumber <= session.chunkCount; chunkNumber++) {
            byte[] chunk = session.chunk(chunkNumber);
            if (chunk == null) {
                throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidSessionException", "Chunk " + chunkNumber + " is missing");
            }
            hashes.add(HashUtils.md5AsBase64(chunk));
            content.writeBytes(chunk);
        }
        if (!HashUtils.summaryMD5AsBase64Url(hashes).equals(summaryHash)) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidSessionException", "Summary hash does not match the chunks");
        }
        if (session.upload) {
            StoredObject object = new StoredObject();
            object.data = content.toByteArray();
            object.lastModified = Instant.now();
            objects.computeIfAbsent(session.namespace, ns -> new TreeMap<>()).put(session.objectName, object);
        }
        sessions.remove(sessionId);
    }

    synchronized void abort(String sessionId) {
        session(sessionId);
        sessions.remove(sessionId);
    }

    synchronized TransferStatusResponse getStatus(String sessionId) {
        Session session = session(sessionId);
        return TransferStatusResponse.builder()
                .namespace(session.namespace)
                .objectName(session.objectName)
                .objectSize(session.objectSize)
                .chunkSize(session.chunkSize)
                .chunkCount(session.chunkCount)
                .chunksReceived(new ArrayList<>(new TreeSet<>(session.chunks.keySet())))
                .build();
    }

    synchronized List<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>(objects.keySet());
        namespaces.addAll(configurations.keySet());
        return new ArrayList<>(namespaces);
    }

    /**
     * Flat: every object whose name starts with the prefix. Otherwise the files and folders right
     * under the prefix. A slice id is the position of the slice's first path.
     */
    synchronized Slice<ObjectPath> getObjectPaths(String namespace, int size, String sliceId, String prefix, boolean flat) {
        String namePrefix = prefix != null ? prefix : "";
        Set<ObjectPath> paths = new LinkedHashSet<>();
        for (String name : objects.getOrDefault(namespace, new TreeMap<>()).tailMap(namePrefix, true).keySet()) {
            if (!name.startsWith(namePrefix)) {
                break;
            }
            int slash = flat ? -1 : name.indexOf('/', namePrefix.length());
            paths.add(slash < 0
                    ? ObjectPath.builder().name(name).type(ObjectPathType.FILE).build()
                    : ObjectPath.builder().name(name.substring(0, slash)).type(ObjectPathType.FOLDER).build());
        }
        int from;
        try {
            from = sliceId != null ? Integer.parseInt(sliceId) : 0;
        } catch (NumberFormatException ex) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidRequestException", "Unknown slice id " + sliceId);
        }
        List<ObjectPath> list = new ArrayList<>(paths);
        int to = Math.min(list.size(), from + Math.max(size, 1));
        return Slice.of(new ArrayList<>(list.subList(Math.min(from, to), to)), to < list.size() ? String.valueOf(to) : null);
    }

    synchronized ObjectDetail getObjectDetail(String namespace, String objectName) {
        StoredObject object = object(namespace, objectName);
        return ObjectDetail.builder()
                .namespace(namespace)
                .objectName(objectName)
                .objectSize((long) object.data.length)
                .lastModified(object.lastModified)
                .build();
    }

    /**
     * A FILE is deleted by its exact name, a FOLDER with everything under it, a FILE_PREFIX with
     * every name that starts with it. Unknown names are ignored.
     */
    synchronized void delete(String namespace, List<ObjectPath> paths) {
        NavigableMap<String, StoredObject> namespaceObjects = objects.getOrDefault(namespace, new TreeMap<>());
        for (ObjectPath path : paths) {
            if (path.getType() == ObjectPathType.FOLDER) {
                namespaceObjects.keySet().removeIf(name -> name.startsWith(path.getName() + "/"));
            } else if (path.getType() == ObjectPathType.FILE_PREFIX) {
                namespaceObjects.keySet().removeIf(name -> name.startsWith(path.getName()));
            } else {
                namespaceObjects.remove(path.getName());
            }
        }
        if (namespaceObjects.isEmpty()) {
            objects.remove(namespace);
        }
    }

    synchronized NamespaceStorageConfiguration putConfiguration(NamespaceStorageConfiguration configuration) {
        if (configuration.getNamespace() == null || configuration.getNamespace().isBlank()) {
            throw new ObjectStoreException(HttpStatus.BAD_REQUEST, "InvalidRequestException", "A namespace is required");
        }
        configurations.put(configuration.getNamespace(), configuration);
        return configuration;
    }

    synchronized void deleteConfiguration(String namespace) {
        configurations.remove(namespace);
    }

    synchronized List<NamespaceStorageConfiguration> getConfigurations() {
        return new ArrayList<>(configurations.values());
    }

    private String addSession(Session session) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, session);
        return sessionId;
    }

    private Session session(String sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            throw new ObjectStoreException(HttpStatus.NOT_FOUND, "SessionNotFoundException", "No session " + sessionId);
        }
        return session;
    }

    private StoredObject object(String namespace, String objectName) {
        StoredObject object = objectName != null ? objects.getOrDefault(namespace, new TreeMap<>()).get(objectName) : null;
        if (object == null) {
            throw new ObjectStoreException(HttpStatus.NOT_FOUND, "ObjectNotFoundException",
                    String.format("No object '%s' in namespace '%s'", objectName, namespace));
        }
        return object;
    }
}
