/*
 * Wraps a PlatformWebClient rooted at the object store service path and maps each client operation
 * to one HTTP call. Session control and chunk calls under /transfers are sent without
 * authentication headers. The chunk calls also skip retry, while the other /transfers calls keep
 * it. Namespace, object and configuration calls use the shared retry template and authentication
 * headers. Error statuses become exceptions through ObjectStoreErrorHandler. Listing is available
 * as single slices or as a stream that PaginationUtils builds from repeated
 * getNamespaceObjectPaths calls.
 */
package co.braberen.platform.clients.objectstore;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.objectstore.ObjectDownloadRequest;
import co.braberen.platform.interaction.objectstore.ObjectDownloadResponse;
import co.braberen.platform.interaction.objectstore.ObjectPath;
import co.braberen.platform.interaction.objectstore.ObjectPathsRequest;
import co.braberen.platform.interaction.objectstore.ObjectPathsSliceRequest;
import co.braberen.platform.interaction.objectstore.ObjectUploadRequest;
import co.braberen.platform.interaction.objectstore.TransferStatusResponse;
import co.braberen.platform.interaction.pagination.PaginationUtils;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.model.NamespaceStorageConfiguration;
import co.braberen.platform.model.ObjectDetail;
import co.braberen.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Object Store Service Client Proxy.
 */
@Slf4j
class ObjectStoreClientProxy {
    /**
     * This header carries a chunk's hash in both directions. It is sent with each uploaded chunk
     * and must be present on each downloaded one.
     */
    private static final String CONTENT_MD5_HEADER = "Content-MD5";

    private static final String OBJECT_STORE_SERVICE_PATH = "objectstore";

    private final PlatformWebClient webClient;

    ObjectStoreClientProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // The service path is added as its own path segment. For example, a base URL ending in
        // /api becomes one ending in /api/objectstore, and every relative path below is resolved
        // against that.
        String serviceUrl = new DefaultUriBuilderFactory().uriString(baseUrl)
                .pathSegment(OBJECT_STORE_SERVICE_PATH)
                .build()
                .toString();

        log.debug("Connect to Object Store service at {}", serviceUrl);

        // The class logger is passed to the factory. The resulting template applies to every call
        // that does not opt out with withoutRetry.
        final RetryTemplate retryTemplate = retryTemplateFactory.getRetryTemplate(log);

        // Any status for which HttpStatus.isError is true, meaning a 4xx or 5xx response, goes to
        // ObjectStoreErrorHandler.buildException instead of being parsed as a body.
        webClient = PlatformWebClient.builder(serviceUrl)
                .retryTemplate(retryTemplate)
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .errorHandler(HttpStatus::isError, ObjectStoreErrorHandler::buildException)
                .build();
    }

    String startUploadSession(
            @NonNull String namespace,
            @NonNull ObjectUploadRequest uploadRequest
    ) {
        // The response body is read as a raw String instead of a JSON type.
        return webClient.post("/objects/{namespace}/startUpload", namespace)
                .withJsonBody(uploadRequest)
                .request(String.class);
    }

    ObjectDownloadResponse startDownloadSession(
            @NonNull String namespace,
            @NonNull ObjectDownloadRequest downloadRequest
    ) {
        return webClient.post("/objects/{namespace}/startDownload", namespace)
                .withJsonBody(downloadRequest)
                .request(ObjectDownloadResponse.class);
    }

    void abortTransfer(@NonNull String sessionId) {
        // Calls addressed by session id alone are sent without authentication headers. The retry
        // template still applies to them.
        webClient.delete("/transfers/{sessionId}/abort", sessionId)
                .withoutAuthentication()
                .request();
    }

    void completeTransfer(
            @NonNull String sessionId,
            @NonNull String summaryHash
    ) {
        // The hash is passed as a template variable, so characters that are not URL-safe in it are
        // encoded before it reaches the query string.
        webClient.post("/transfers/{sessionId}/complete?summaryHash={summaryHash}", sessionId, summaryHash)
                .withoutAuthentication()
                .request();
    }

    void uploadChunk(
            @NonNull String sessionId,
            int chunkNumber,
            @NonNull byte[] chunkData,
            @NonNull String chunkHash
    ) {
        // A failed chunk PUT is not retried by the template; the error goes to the caller at once.
        // The Content-MD5 header lets the service check the bytes it receives.
        webClient.put("/transfers/{sessionId}/chunks/{chunkNumber}", sessionId, chunkNumber)
                .withHeader(CONTENT_MD5_HEADER, chunkHash)
                .withBinaryBody(chunkData)
                .withoutRetry()
                .withoutAuthentication()
                .request();
    }

    Chunk downloadChunk(
            @NonNull String sessionId,
            int chunkNumber
    ) {
        ResponseEntity<byte[]> response =
                webClient.get("/transfers/{sessionId}/chunks/{chunkNumber}", sessionId, chunkNumber)
                        .withoutRetry()
                        .withoutAuthentication()
                        .requestEntity(byte[].class);

        // The first Content-MD5 value is used. A missing header, or one with no values, throws, so
        // a chunk is never returned without a hash to check its body against.
        String chunkHash = Optional.ofNullable(response.getHeaders().get(CONTENT_MD5_HEADER))
                .flatMap(CollectionUtils::findFirst)
                .orElseThrow(() -> new ObjectStoreClientException("Chunk hash is missing from headers"));

        return new Chunk(response.getBody(), chunkHash);
    }

    TransferStatusResponse getTransferStatus(@NonNull String sessionId) {
        return webClient.get("/transfers/{sessionId}", sessionId)
                .withoutAuthentication()
                .request(TransferStatusResponse.class);
    }

    List<String> getNamespaces() {
        return webClient.get("/objects").requestList(String.class);
    }

    Stream<ObjectPath> streamNamespaceObjectPaths(@NonNull ObjectPathsRequest request) {
        // Each slice reference from the pagination helper is turned into a slice request for the
        // same listing through request.sliced, then fetched with getNamespaceObjectPaths.
        return PaginationUtils.stream(sr -> getNamespaceObjectPaths(request.sliced(sr)));
    }

    Slice<ObjectPath> getNamespaceObjectPaths(@NonNull ObjectPathsSliceRequest request) {
        // The URI template is built by hand so optional parameters can be left out; the values are
        // passed as template variables, so they are encoded once. Size is always sent, and the
        // path is relative to the service URL.
        UriComponentsBuilder builder = UriComponentsBuilder.newInstance()
                .pathSegment("objects", "{namespace}")
                .queryParam("size", "{size}");
        // Values must be added in placeholder order: namespace, size, then sliceId and prefix only
        // when their parameters are added. For example, with a slice id and a null prefix the
        // array is [namespace, size, sliceId].
        List<Object> parameters = new ArrayList<>(List.of(request.getNamespace(), request.getSliceReference().getSize()));

        request.getSliceReference().getSliceId().ifPresent(sliceId -> {
            builder.queryParam("sliceId", "{sliceId}");
            parameters.add(sliceId);
        });

        if (request.getPrefix() != null) {
            builder.queryParam("prefix", "{prefix}");
            parameters.add(request.getPrefix());
        }

        // The flat value is a literal rather than a placeholder, so nothing is added to
        // parameters. When flat is false the query parameter is left out entirely.
        if (request.isFlat()) {
            builder.queryParam("flat", true);
        }

        // toUriString keeps the {name} placeholders because the builder was never expanded. The
        // web client fills them from the array in order.
        return webClient.get(builder.build().toUriString(), parameters.toArray())
                .requestSlice(ObjectPath.class);
    }

    ObjectDetail getObjectDetail(
            @NonNull String namespace,
            @NonNull String objectName
    ) {
        // The object name goes in as a query template variable, so names containing spaces,
        // slashes or ampersands are encoded instead of breaking the URL.
        return webClient.get("/objects/{namespace}/object?name={objectName}", namespace, objectName)
                .request(ObjectDetail.class);
    }

    void deleteObjects(
            @NonNull String namespace,
            @NonNull Iterable<ObjectPath> objectPaths
    ) {
        // The paths are sent as a JSON array in a PUT body, so an empty Iterable still produces a
        // request with an empty array.
        webClient.put("/objects/{namespace}/delete", namespace)
                .withJsonBody(objectPaths)
                .request();
    }

    NamespaceStorageConfiguration putNamespaceStorageConfiguration(@NonNull NamespaceStorageConfiguration namespaceStorageConfiguration) {
        // The namespace is not in the path; it travels inside the JSON body. The response is read
        // back as the stored configuration.
        return webClient.put("/configurations")
                .withJsonBody(namespaceStorageConfiguration)
                .request(NamespaceStorageConfiguration.class);
    }

    void deleteNamespaceStorageConfiguration(@NonNull String namespace) {
        // The configuration is removed by namespace alone, and no body is read from the response.
        webClient.delete("/configurations/{namespace}", namespace)
                .request();
    }

    List<NamespaceStorageConfiguration> getNamespaceStorageConfigurations() {
        return webClient.get("/configurations")
                .requestList(NamespaceStorageConfiguration.class);
    }
}
