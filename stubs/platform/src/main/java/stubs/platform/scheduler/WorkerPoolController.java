/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.scheduler;

import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolResponse;
import co.braberen.platform.interaction.scheduler.AddNodeActionsRequest;
import co.braberen.platform.interaction.scheduler.NodeActionQueueSnapshot;
import co.braberen.platform.interaction.scheduler.ProvisionTemplateWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.Node;
import co.braberen.platform.model.ProvisionedWorkerPool;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolToken;

import java.time.Duration;
import java.util.List;

import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

/**
 * Stand-in for the platform's services: the scheduler's worker pools, their tokens, nodes and
 * node actions.
 */
@RestController
public class WorkerPoolController {

    private final NodeState nodes;

    public WorkerPoolController(NodeState nodes) {
        this.nodes = nodes;
    }

    @PostMapping("/workerPools/configured")
    public AddConfiguredWorkerPoolResponse addConfiguredPool(@RequestBody AddConfiguredWorkerPoolRequest request) {
        return nodes.addConfiguredPool(request);
    }

    @PostMapping("/workerPools/provisioned")
    public ProvisionedWorkerPool provisionPool(@RequestBody ProvisionTemplateWorkerPoolRequest request) {
        return nodes.provisionPool(request);
    }

    @GetMapping("/workerPools")
    public List<WorkerPoolSummary> findAllPools() {
        return nodes.findAllPools();
    }

    @GetMapping("/workerPools/{id}")
    public WorkerPool getPool(@PathVariable String id) {
        return nodes.pool(id);
    }

    @GetMapping(path = "/workerPools/{id}/updates", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<String>> poolUpdates(@PathVariable String id) {
        return nodes.poolUpdates(id).map(json -> ServerSentEvent.builder(json).build());
    }

    @PutMapping("/workerPools/{id}/size/{targetSize}")
    public ProvisionedWorkerPool resizePool(@PathVariable String id, @PathVariable int targetSize) {
        return nodes.resizePool(id, targetSize);
    }

    @PutMapping("/workerPools/{id}/shutdown")
    public void shutdownPool(@PathVariable String id) {
        nodes.shutdownPool(id);
    }

    @GetMapping("/workerPools/{id}/token")
    public WorkerPoolToken token(@PathVariable String id) {
        return nodes.token(id);
    }

    @PutMapping("/workerPools/{id}/token/{operation:refresh|regenerate}")
    public WorkerPoolToken renewToken(@PathVariable String id, @PathVariable String operation,
                                      @RequestParam(required = false) String validity) {
        return nodes.renewToken(id, validity == null ? null : Duration.parse(validity),
                operation.equals("regenerate"));
    }

    @PostMapping("/workerPools/{id}/nodeActions")
    public void addNodeActions(@PathVariable String id, @RequestBody AddNodeActionsRequest request) {
        nodes.addNodeActions(id, request);
    }

    @GetMapping("/nodes")
    public Slice<Node> findNodes(@RequestParam(required = false) String workerPoolId,
                                 @RequestParam(required = false) String workerTag,
                                 @RequestParam(required = false) String sortField,
                                 @RequestParam(required = false) String sortDirection,
                                 @RequestParam(defaultValue = "1000") int size,
                                 @RequestParam(required = false) String sliceId) {
        return nodes.findNodes(node -> (workerPoolId == null || workerPoolId.equals(node.getWorkerPoolId()))
                && (workerTag == null || workerTag.equals(node.getDetails().getWorkerTag())),
                WorkState.order(sortField, sortDirection), size, sliceId);
    }

    @GetMapping("/nodes/{id}")
    public Node getNode(@PathVariable String id) {
        return nodes.getNode(id);
    }

    @PutMapping("/nodes/{id}/shutdown")
    public Node shutdownNode(@PathVariable String id) {
        return nodes.shutdownNode(id);
    }

    @GetMapping("/nodes/{id}/actions")
    public NodeActionQueueSnapshot actionQueue(@PathVariable String id) {
        return nodes.actionQueue(id);
    }
}
