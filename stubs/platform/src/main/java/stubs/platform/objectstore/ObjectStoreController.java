/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.objectstore;

import co.braberen.platform.interaction.ErrorResponse;
import co.braberen.platform.interaction.objectstore.ObjectDownloadRequest;
import co.braberen.platform.interaction.objectstore.ObjectDownloadResponse;
import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectUploadRequest;
import co.braberen.platform.interaction.objectstore.TransferStatusResponse;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ObjectDetail;
import co.braberen.platform.services.objectstore.util.HashUtils;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Mono;

/**
 * Stand-in object store service. Calls under /objects and /configurations need a non-blank
 * Authorization header (any is accepted); calls under /transfers are authorised by their session
 * id alone.
 */
@RestController
@RequestMapping("/objectstore")
@RequiredArgsConstructor
public class ObjectStoreController {

    private static final String CONTENT_MD5 = "Content-MD5";

    private final ObjectStore store;

    @PostMapping(value = "/objects/{namespace}/startUpload", produces = MediaType.TEXT_PLAIN_VALUE)
    public String startUpload(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                              @PathVariable String namespace, @RequestBody ObjectUploadRequest request) {
        authorise(authorization);
        return store.startUpload(namespace, request);
    }

    @PutMapping("/transfers/{sessionId}/chunks/{chunkNumber}")
    public Mono<Void> putChunk(@PathVariable String sessionId, @PathVariable int chunkNumber,
                               @RequestHeader(value = CONTENT_MD5, required = false) String contentMd5,
                               ServerHttpRequest request) {
        return DataBufferUtils.join(request.getBody(), ObjectStore.MAX_CHUNK_SIZE)
                .map(buffer -> {
                    byte[] data = new byte[buffer.readableByteCount()];
                    buffer.read(data);
                    DataBufferUtils.release(buffer);
                    return data;
                })
                .defaultIfEmpty(new byte[0])
                .doOnNext(data -> store.putChunk(sessionId, chunkNumber, data, contentMd5))
                .then();
    }

    @PostMapping("/objects/{namespace}/startDownload")
    public ObjectDownloadResponse startDownload(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                                @PathVariable String namespace, @RequestBody ObjectDownloadRequest request) {
        authorise(authorization);
        return store.startDownload(namespace, request);
    }

    @GetMapping("/transfers/{sessionId}/chunks/{chunkNumber}")
    public ResponseEntity<byte[]> getChunk(@PathVariable String sessionId, @PathVariable int chunkNumber) {
        byte[] data = store.getChunk(sessionId, chunkNumber);
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(CONTENT_MD5, HashUtils.md5AsBase64(data))
                .body(data);
    }

    @PostMapping("/transfers/{sessionId}/complete")
    public void complete(@PathVariable String sessionId, @RequestParam String summaryHash) {
        store.complete(sessionId, summaryHash);
    }

    @DeleteMapping("/transfers/{sessionId}/abort")
    public void abort(@PathVariable String sessionId) {
        store.abort(sessionId);
    }

    @GetMapping("/transfers/{sessionId}")
    public TransferStatusResponse getStatus(@PathVariable String sessionId) {
        return store.getStatus(sessionId);
    }

    @GetMapping("/objects")
    public List<String> getNamespaces(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization) {
        authorise(authorization);
        return store.getNamespaces();
    }

    @GetMapping("/objects/{namespace}")
    public Slice<ObjectPath> getObjectPaths(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                            @PathVariable String namespace,
                                            @RequestParam(defaultValue = "1000") int size,
                                            @RequestParam(required = false) String sliceId,
                                            @RequestParam(required = false) String prefix,
                                            @RequestParam(defaultValue = "false") boolean flat) {
        authorise(authorization);
        return store.getObjectPaths(namespace, size, sliceId, prefix, flat);
    }

    @GetMapping("/objects/{namespace}/object")
    public ObjectDetail getObjectDetail(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                        @PathVariable String namespace, @RequestParam String name) {
        authorise(authorization);
        return store.getObjectDetail(namespace, name);
    }

    @PutMapping("/objects/{namespace}/delete")
    public void delete(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                       @PathVariable String namespace, @RequestBody List<ObjectPath> paths) {
        authorise(authorization);
        store.delete(namespace, paths);
    }

    @PutMapping("/configurations")
    public NamespaceStorageConfiguration putConfiguration(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                                          @RequestBody NamespaceStorageConfiguration configuration) {
        authorise(authorization);
        return store.putConfiguration(configuration);
    }

    @DeleteMapping("/configurations/{namespace}")
    public void deleteConfiguration(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization,
                                    @PathVariable String namespace) {
        authorise(authorization);
        store.deleteConfiguration(namespace);
    }

    @GetMapping("/configurations")
    public List<NamespaceStorageConfiguration> getConfigurations(@RequestHeader(value = HttpHeaders.AUTHORIZATION, required = false) String authorization) {
        authorise(authorization);
        return store.getConfigurations();
    }

    @ExceptionHandler
    public ResponseEntity<ErrorResponse> handle(Exception ex) {
        HttpStatus status = HttpStatus.INTERNAL_SERVER_ERROR;
        String errorType = "InternalServerException";
        if (ex instanceof ObjectStoreException) {
            status = ((ObjectStoreException) ex).getStatus();
            errorType = ((ObjectStoreException) ex).getErrorType();
        } else if (ex instanceof ResponseStatusException && ((ResponseStatusException) ex).getStatus().is4xxClientError()) {
            status = ((ResponseStatusException) ex).getStatus();
            errorType = "InvalidRequestException";
        }
        return ResponseEntity.status(status)
                .body(ErrorResponse.builder().errorType(errorType).message(String.valueOf(ex.getMessage())).build());
    }

    private static void authorise(String authorization) {
        if (authorization == null || authorization.isBlank()) {
            throw new ObjectStoreException(HttpStatus.UNAUTHORIZED, "NotAuthorisedException", "Credentials are required");
        }
    }
}
