/*
 * Wraps a PlatformWebClient rooted at the configured base URL and turns each agent operation into
 * one HTTP call against node or worker endpoints. Every call except register sends an
 * Authorization header built from the agent key. The unregister and heartbeat calls turn retry
 * off, while the others use the shared retry template. Heartbeat and task-status updates read only
 * the HTTP status code and ignore any response body.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.TaskStatus;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.DefaultUriBuilderFactory;

@Slf4j
class AgentClientProxy {
    private static final String AGENT_PATH = "agent";
    /**
     * The trailing space separates the scheme from the key, so key "k1" gives the header value
     * "yd-agent k1".
     */
    private static final String AGENT_AUTH_HEADER_PREFIX = "yd-agent ";
    private final PlatformWebClient webClient;

    /**
     * Returns a header customizer rather than adding the header directly, so each request builder
     * applies it; the key is concatenated as given.
     */
    private static Consumer<HttpHeaders> addAgentAuth(final String agentKey) {
        return httpHeaders -> httpHeaders.add(HttpHeaders.AUTHORIZATION,
                AGENT_AUTH_HEADER_PREFIX.concat(agentKey));
    }

    AgentClientProxy(@NonNull String baseUrl, @NonNull RetryTemplateFactory retryTemplateFactory) {
        // Appends "agent" as an extra path segment to the base URL, so every request path below
        // resolves under that segment.
        final String serviceUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(AGENT_PATH)
                .build()
                .toString();
        log.debug("Connect to Worker service at {}", serviceUrl);
        // The retry template is built with this class's logger and applies to every request that
        // does not call withoutRetry.
        webClient = PlatformWebClient.builder(serviceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .build();
    }

    /**
     * Unlike every other call here, this request carries no agent authorization header.
     */
    NodeConfirmation register(@NonNull NodeRegistration registration) {
        return webClient.post("/nodes/")
                .withJsonBody(registration)
                .request(NodeConfirmation.class);
    }

    List<WorkerConfirmation> registerWorkers(@NonNull String nodeId,
                                             int totalWorkerCount,
                                             @NonNull String agentKey) {
        // Template variables fill in order, so nodeId goes into the path and totalWorkerCount into
        // the "total" query parameter.
        return webClient.put("/nodes/{nodeId}/workers/?total={totalWorkerCount}", nodeId, totalWorkerCount)
                .withHeaders(addAgentAuth(agentKey))
                .requestList(WorkerConfirmation.class);
    }

    void unregister(@NonNull String nodeId, @NonNull String agentKey) {
        // With retry off, a failed delete is attempted only once.
        webClient.delete("/nodes/{nodeId}", nodeId)
                .withHeaders(addAgentAuth(agentKey))
                .withoutRetry()
                .request();
    }

    void unregisterWorkers(@NonNull String nodeId, @NonNull List<String> workerIds,
                           @NonNull String agentKey) {
        webClient.put("/nodes/{nodeId}/workers/unregister", nodeId)
                .withJsonBody(workerIds)
                .withHeaders(addAgentAuth(agentKey))
                .request();
    }

    HeartbeatResponse notifyAlive(@NonNull String nodeId, @NonNull List<String> workerIds,
                                  @NonNull String agentKey) {
        // Retry is off, so a failed heartbeat is not repeated within this call; requestEntity is
        // used because the outcome is taken from the status code.
        final ResponseEntity<?> response = webClient.put("/nodes/{nodeId}/alive", nodeId)
                .withHeaders(addAgentAuth(agentKey))
                .withJsonBody(workerIds)
                .withoutRetry()
                .requestEntity();
        // 200 maps to OK and 205 to ACTION_WAITING; any other status code leaves the switch and
        // yields FAILED.
        switch (response.getStatusCode()) {
            case OK -> {
                return HeartbeatResponse.OK;
            }
            case RESET_CONTENT -> {
                return HeartbeatResponse.ACTION_WAITING;
            }
        }
        return HeartbeatResponse.FAILED;
    }

    List<NodeAction> getActions(@NonNull String nodeId, @NonNull String agentKey) {
        return webClient.get("/nodes/{nodeId}/actions", nodeId)
                .withHeaders(addAgentAuth(agentKey))
                .requestList(NodeAction.class);
    }

    void notifyActionsDone(@NonNull String nodeId, int succeeded,
                           @NonNull String agentKey) {
        // The number of succeeded actions travels as a query parameter, not in a body.
        webClient.post("/nodes/{nodeId}/actions?succeeded={succeeded}", nodeId, succeeded)
                .withHeaders(addAgentAuth(agentKey))
                .request();
    }

    WorkerInstruction notifyTaskDone(@NonNull String workerId, @NonNull String taskId,
                                     @NonNull TaskStatus taskStatus,
                                     @NonNull String agentKey) {
        // The task status is expanded into the URI template, so its string form becomes a path
        // segment.
        return webClient.post("/workers/{workerId}/task/{taskId}/done/{taskStatus}",
                        workerId, taskId, taskStatus)
                .withHeaders(addAgentAuth(agentKey))
                .request(WorkerInstruction.class);
    }

    WorkerInstruction notifyAwake(@NonNull final String workerId, @NonNull String agentKey) {
        return webClient.post("/workers/{workerId}/awake", workerId)
                .withHeaders(addAgentAuth(agentKey))
                .request(WorkerInstruction.class);
    }

    boolean notifyTaskStatus(@NonNull String workerId, @NonNull String taskId,
                             @NonNull TaskStatus taskStatus,
                             @NonNull String agentKey) {
        ResponseEntity<?> response = webClient.put(
                        "/workers/{workerId}/task/{taskId}/status/{taskStatus}", workerId, taskId, taskStatus)
                .withHeaders(addAgentAuth(agentKey))
                .requestEntity();
        // Only an exact 200 counts as success, so 204 or any other 2xx code returns false.
        return response.getStatusCode() == HttpStatus.OK;
    }
}
