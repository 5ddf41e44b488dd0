/*
 * Sends the worker pool and node calls of WorkerPoolClientImpl to the scheduler through one
 * PlatformWebClient, built in the constructor with a retry template and authentication headers.
 * Each method maps one call to an HTTP method and path and reads the response as a given type, a
 * list, a slice or, for pool updates, a stream of server-sent events. Paths with query parameters
 * are assembled through ParamUtils, which turns a base path and parameter maps into a URI template
 * and fills a list of variable values.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.ParamUtils;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolResponse;
import co.braberen.platform.interaction.scheduler.AddNodeActionsRequest;
import co.braberen.platform.interaction.scheduler.NodeActionQueueSnapshot;
import co.braberen.platform.interaction.scheduler.NodeSearch;
import co.braberen.platform.interaction.scheduler.ProvisionTemplateWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.Node;
import co.braberen.platform.model.ProvisionedWorkerPool;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolToken;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Flux;

/**
 * A thin HTTP layer over the scheduler's worker pool and node resources. Each method makes exactly
 * one request, except the stream.
 */
@Slf4j
class WorkerPoolClientProxy {

    /**
     * Set once in the constructor and used by every request method.
     */
    private final PlatformWebClient webClient;

    WorkerPoolClientProxy(
            @NonNull String schedulerBaseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // Worker pools and nodes sit directly under the scheduler URL, beside its work resources.
        final String serviceUrl = new DefaultUriBuilderFactory()
                .uriString(schedulerBaseUrl)
                .build()
                .toString();

        // Logs the URL after DefaultUriBuilderFactory has rebuilt it, not the raw argument.
        log.debug("Connect to Worker Pool service at {}", serviceUrl);

        // The retry template is requested with this class's logger, and the headers provider is
        // handed to the client for every request.
        webClient = PlatformWebClient
                .builder(serviceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    AddConfiguredWorkerPoolResponse addConfiguredWorkerPool(@NonNull AddConfiguredWorkerPoolRequest request) {
        return webClient
                .post("/workerPools/configured")
                .withJsonBody(request)
                .request(AddConfiguredWorkerPoolResponse.class);
    }

    WorkerPoolToken refreshConfiguredWorkerPoolToken(@NonNull String workerPoolId, Duration validity) {
        // Refresh and regenerate share updateToken and differ only in the last path segment,
        // refresh or regenerate.
        return updateToken(workerPoolId, "refresh", validity);
    }

    WorkerPoolToken regenerateConfiguredWorkerPoolToken(@NonNull String workerPoolId, Duration validity) {
        return updateToken(workerPoolId, "regenerate", validity);
    }

    WorkerPoolToken getConfiguredWorkerPoolToken(@NonNull String workerPoolId) {
        return webClient
                .get("/workerPools/{workerPoolId}/token", workerPoolId)
                .request(WorkerPoolToken.class);
    }

    ProvisionedWorkerPool provisionWorkerPool(@NonNull ProvisionTemplateWorkerPoolRequest request) {
        return webClient
                .post("/workerPools/provisioned")
                .withJsonBody(request)
                .request(ProvisionedWorkerPool.class);
    }

    /**
     * targetSize is an int path variable, so a size of 5 for pool p1 expands to
     * /workerPools/p1/size/5.
     */
    ProvisionedWorkerPool resizeWorkerPool(@NonNull String workerPoolId, int targetSize) {
        return webClient
                .put("/workerPools/{workerPoolId}/size/{targetSize}", workerPoolId, targetSize)
                .request(ProvisionedWorkerPool.class);
    }

    void shutdownWorkerPool(@NonNull String workerPoolId) {
        webClient
                .put("/workerPools/{workerPoolId}/shutdown", workerPoolId)
                .request();
    }

    WorkerPool getWorkerPool(@NonNull String workerPoolId) {
        return webClient
                .get("/workerPools/{workerPoolId}", workerPoolId)
                .request(WorkerPool.class);
    }

    /**
     * Given to SubscriptionManager as a method reference by WorkerPoolClientImpl; returns a Flux
     * of server-sent events whose data is a WorkerPool, instead of one value.
     */
    Flux<ServerSentEvent<WorkerPool>> streamWorkerPoolUpdates(@NonNull String workerPoolId) {
        return webClient
                .get("/workerPools/{workerPoolId}/updates", workerPoolId)
                .requestStream(WorkerPool.class);
    }

    List<WorkerPoolSummary> findAllWorkerPools() {
        return webClient
                .get("/workerPools")
                .requestList(WorkerPoolSummary.class);
    }

    Slice<Node> findNodes(@NonNull NodeSearch nodeSearch, @NonNull SliceReference sliceReference) {
        // Starts empty here, and after toUriTemplate has built the template it is passed as the
        // URI variables of the request.
        List<String> values = new ArrayList<>();
        // The slice's paging parameters are passed first, then the search filters.
        String uri = ParamUtils.toUriTemplate("nodes", values,
                ParamUtils.toQueryParams(sliceReference), toQueryParams(nodeSearch));

        return webClient
                .get(uri, values.toArray())
                .requestSlice(Node.class);
    }

    Node getNode(@NonNull String nodeId) {
        return webClient
                .get("/nodes/{nodeId}", nodeId)
                .request(Node.class);
    }

    Node shutdownNode(@NonNull String nodeId) {
        return webClient
                .put("/nodes/{nodeId}/shutdown", nodeId)
                .request(Node.class);
    }

    void addNodeActions(@NonNull String workerPoolId, @NonNull AddNodeActionsRequest request) {
        webClient
                .post("/workerPools/{workerPoolId}/nodeActions", workerPoolId)
                .withJsonBody(request)
                .request();
    }

    NodeActionQueueSnapshot getNodeActions(@NonNull String nodeId) {
        return webClient
                .get("/nodes/{nodeId}/actions", nodeId)
                .request(NodeActionQueueSnapshot.class);
    }

    /**
     * Blank strings and null values are left out, so unset fields of the search do not filter.
     */
    private static MultiValueMap<String, String> toQueryParams(NodeSearch nodeSearch) {
        // LinkedMultiValueMap keeps insertion order, so the parameters appear in the order they
        // are added.
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        ParamUtils.addIfNotBlank(params, "workerPoolId", nodeSearch.getWorkerPoolId());
        ParamUtils.addIfNotBlank(params, "workerTag", nodeSearch.getWorkerTag());
        ParamUtils.addIfNotBlank(params, "sortField", nodeSearch.getSortField());
        // sortDirection is not a String, so it is only checked for null rather than for blankness.
        ParamUtils.addIfNotNull(params, "sortDirection", nodeSearch.getSortDirection());
        return params;
    }

    /**
     * A null validity sends no parameter, so the server applies its default. A Duration is sent
     * in ISO-8601 form, for example PT24H.
     */
    private WorkerPoolToken updateToken(String workerPoolId, String operation, Duration validity) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        ParamUtils.addIfNotNull(params, "validity", validity);
        List<String> values = new ArrayList<>();
        // The pool id goes in first, matching the {workerPoolId} placeholder at the start of the
        // template; any query values come after it.
        values.add(workerPoolId);
        // For example, operation refresh gives the template
        // workerPools/{workerPoolId}/token/refresh, plus the validity parameter when it is set.
        String uri = ParamUtils.toUriTemplate("workerPools/{workerPoolId}/token/" + operation, values, params);

        return webClient
                .put(uri, values.toArray())
                .request(WorkerPoolToken.class);
    }
}
