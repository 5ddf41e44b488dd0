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
import co.braberen.platform.interaction.scheduler.NodeConfirmation;
import co.braberen.platform.interaction.scheduler.NodeRegistration;
import co.braberen.platform.interaction.scheduler.ProvisionTemplateWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.WorkerConfirmation;
import co.braberen.platform.interaction.scheduler.WorkerInstruction;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.ConfiguredWorkerPool;
import co.braberen.platform.model.Node;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.NodeActionQueueStatus;
import co.braberen.platform.model.NodeEvent;
import co.braberen.platform.model.NodeIdFilter;
import co.braberen.platform.model.NodeSummary;
import co.braberen.platform.model.ProvisionedWorkerPool;
import co.braberen.platform.model.WorkerAction;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolNodeConfiguration;
import co.braberen.platform.model.WorkerPoolProperties;
import co.braberen.platform.model.WorkerPoolStatus;
import co.braberen.platform.model.WorkerPoolToken;
import co.braberen.platform.model.WorkerSummary;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Sinks;

import static stubs.platform.scheduler.WorkState.newId;
import static stubs.platform.scheduler.WorkState.notFound;

/**
 * Stand-in for the platform's services: the scheduler's worker pools, nodes, workers and node
 * actions, held in memory.
 */
@Component
public class NodeState {

    private final Map<String, WorkerPool> pools = new LinkedHashMap<>();
    private final Map<String, WorkerPoolToken> tokens = new LinkedHashMap<>();
    private final Map<String, Duration> tokenTtls = new LinkedHashMap<>();
    private final Set<String> shutdownPoolIds = new LinkedHashSet<>();
    private final Map<String, NodeRecord> nodes = new LinkedHashMap<>();
    private final Map<String, String> nodeIdByWorkerId = new LinkedHashMap<>();
    private final Map<String, Sinks.Many<String>> poolSinks = new ConcurrentHashMap<>();
    private final WorkState work;
    private final ObjectMapper objectMapper;
    private final int heartbeatIntervalMillis;
    private final String defaultPoolId;

    public NodeState(WorkState work,
                     ObjectMapper objectMapper,
                     @Value("${stubs.platform.scheduler.heartbeat-millis:2000}") int heartbeatIntervalMillis) {
        this.work = work;
        this.objectMapper = objectMapper;
        this.heartbeatIntervalMillis = heartbeatIntervalMillis;
        this.defaultPoolId = addConfiguredPool(AddConfiguredWorkerPoolRequest.builder().name("default").buildUnchecked())
                .getWorkerPool().getId();
    }

    /**
     * A node holds its workers, its agent key and its node action queue.
     */
    private static class NodeRecord {
        private final Node node;
        private final String agentKey = newId();
        private final Set<String> workerIds = new LinkedHashSet<>();
        private final List<NodeAction> waiting = new ArrayList<>();
        private final List<NodeAction> executing = new ArrayList<>();
        private NodeAction failed;
        private int workerNumber;
        private boolean shutdown;

        NodeRecord(Node node) {
            this.node = node;
        }
    }

    // ---- agent

    /**
     * A pool's valid token joins its pool; any other non-blank token joins the default pool. The
     * actions of the pool's NODE_REGISTERED event wait for the node.
     */
    public synchronized NodeConfirmation register(NodeRegistration registration) {
        if (StringUtils.isBlank(registration.getTokenSecret())) {
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "A token is required");
        }
        String poolId = tokens.entrySet().stream()
                .filter(e -> e.getValue().getSecret().equals(registration.getTokenSecret()))
                .filter(e -> e.getValue().getExpiryTime() == null || e.getValue().getExpiryTime().isAfter(Instant.now()))
                .map(Map.Entry::getKey)
                .findFirst()
                .orElse(defaultPoolId);
        Node node = Node.builder()
                .id(newId())
                .workerPoolId(poolId)
                .details(registration.getDetails())
                .registeredTime(Instant.now())
                .build();
        NodeRecord record = new NodeRecord(node);
        nodes.put(node.getId(), record);
        List<WorkerConfirmation> confirmations = addWorkers(record, registration.getWorkerCount());
        Optional.ofNullable(pools.get(poolId).getProperties()).map(WorkerPoolProperties::getNodeConfiguration)
                .map(WorkerPoolNodeConfiguration::getNodeEvents).map(events -> events.get(NodeEvent.NODE_REGISTERED))
                .ifPresent(groups -> groups.forEach(group -> record.waiting.addAll(group.getActions())));
        poolChanged(poolId);
        return NodeConfirmation.builder()
                .nodeId(node.getId())
                .agentKey(record.agentKey)
                .heartbeatInterval(heartbeatIntervalMillis)
                .accountId("stand-in-account")
                .workerConfirmations(confirmations)
                .build();
    }

    /**
     * The total is the node's full target: only the shortfall is registered.
     */
    public synchronized List<WorkerConfirmation> registerWorkers(String nodeId, int total) {
        NodeRecord record = node(nodeId);
        List<WorkerConfirmation> confirmations = addWorkers(record, total - record.workerIds.size());
        poolChanged(record.node.getWorkerPoolId());
        return confirmations;
    }

    private List<WorkerConfirmation> addWorkers(NodeRecord record, int count) {
        List<WorkerConfirmation> confirmations = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String workerId = record.node.getId() + ":" + (++record.workerNumber);
            record.workerIds.add(workerId);
            nodeIdByWorkerId.put(workerId, record.node.getId());
            confirmations.add(WorkerConfirmation.builder()
                    .workerId(workerId)
                    .firstInstruction(nextInstruction(workerId))
                    .build());
        }
        return confirmations;
    }

    public synchronized void unregister(String nodeId) {
        NodeRecord record = node(nodeId);
        unregisterWorkers(nodeId, new ArrayList<>(record.workerIds));
        nodes.remove(nodeId);
        poolChanged(record.node.getWorkerPoolId());
    }

    public synchronized void unregisterWorkers(String nodeId, List<String> workerIds) {
        NodeRecord record = node(nodeId);
        workerIds.forEach(record.workerIds::remove);
        workerIds.forEach(nodeIdByWorkerId::remove);
        work.releaseTasksOf(workerIds);
        poolChanged(record.node.getWorkerPoolId());
    }

    /**
     * True when node actions are waiting for the node.
     */
    public synchronized boolean alive(String nodeId) {
        return !node(nodeId).waiting.isEmpty();
    }

    /**
     * Hands the waiting actions to the node; they are executing until it reports them done.
     */
    public synchronized List<NodeAction> takeActions(String nodeId) {
        NodeRecord record = node(nodeId);
        record.executing.addAll(record.waiting);
        record.waiting.clear();
        return new ArrayList<>(record.executing);
    }

    /**
     * The first succeeded actions are done; the one after them, if any, failed, and the rest of
     * the batch is dropped.
     */
    public synchronized void actionsDone(String nodeId, int succeeded) {
        NodeRecord record = node(nodeId);
        record.failed = succeeded < record.executing.size() ? record.executing.get(Math.max(succeeded, 0)) : null;
        record.executing.clear();
    }

    /**
     * Workers of unknown, shut down or pool-shut-down nodes are told to shut down.
     */
    public synchronized WorkerInstruction nextInstruction(String workerId) {
        NodeRecord record = nodes.get(nodeIdByWorkerId.get(workerId));
        if (record == null || record.shutdown || shutdownPoolIds.contains(record.node.getWorkerPoolId())) {
            return WorkerInstruction.builder().action(WorkerAction.SHUTDOWN).build();
        }
        return work.nextInstruction(workerId, record.node.getDetails().getSupportedTaskTypes());
    }

    private NodeRecord node(String nodeId) {
        NodeRecord record = nodes.get(nodeId);
        if (record == null) {
            throw notFound("Node", nodeId);
        }
        return record;
    }

    // ---- worker pools

    public synchronized AddConfiguredWorkerPoolResponse addConfiguredPool(AddConfiguredWorkerPoolRequest request) {
        ConfiguredWorkerPool pool = ConfiguredWorkerPool.builder()
                .id(newId())
                .name(request.getName())
                .createdTime(Instant.now())
                .properties(request.getProperties())
                .build();
        pools.put(pool.getId(), pool);
        tokenTtls.put(pool.getId(), request.getTokenTtl());
        WorkerPoolToken token = newToken(pool.getId(), request.getTokenTtl(), newId());
        poolChanged(pool.getId());
        return AddConfiguredWorkerPoolResponse.builder()
                .workerPool(pool)
                .token(token)
                .build();
    }

    public synchronized ProvisionedWorkerPool provisionPool(ProvisionTemplateWorkerPoolRequest request) {
        var usage = request.getRequirementTemplateUsage();
        ProvisionedWorkerPool pool = new ProvisionedWorkerPool();
        pool.setId(newId());
        pool.setName(usage.getRequirementName() != null ? usage.getRequirementName() : "pool-" + pools.size());
        pool.setCreatedTime(Instant.now());
        pool.setProperties(request.getProvisionedProperties());
        pool.setExpectedNodeCount(Objects.requireNonNullElse(usage.getTargetInstanceCount(), 0));
        pools.put(pool.getId(), pool);
        poolChanged(pool.getId());
        return pool;
    }

    public synchronized ProvisionedWorkerPool resizePool(String poolId, int targetSize) {
        if (!(pool(poolId) instanceof ProvisionedWorkerPool)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Only a provisioned pool can be resized");
        }
        ProvisionedWorkerPool pool = (ProvisionedWorkerPool) pool(poolId);
        pool.setExpectedNodeCount(targetSize);
        poolChanged(poolId);
        return pool;
    }

    /**
     * The pool's workers are told to shut down at their next instruction.
     */
    public synchronized void shutdownPool(String poolId) {
        pool(poolId);
        tokens.remove(poolId);
        shutdownPoolIds.add(poolId);
        poolChanged(poolId);
    }

    public synchronized WorkerPool pool(String poolId) {
        WorkerPool pool = pools.get(poolId);
        if (pool == null) {
            throw notFound("Worker pool", poolId);
        }
        return pool;
    }

    public synchronized List<WorkerPoolSummary> findAllPools() {
        return pools.values().stream()
                .map(pool -> WorkerPoolSummary.builder()
                        .id(pool.getId())
                        .name(pool.getName())
                        .status(pool.getStatus())
                        .createdTime(pool.getCreatedTime())
                        .workerSummary(pool.getWorkerSummary())
                        .nodeSummary(pool.getNodeSummary())
                        .build())
                .collect(Collectors.toList());
    }

    public Flux<String> poolUpdates(String poolId) {
        pool(poolId);
        return poolSink(poolId).asFlux();
    }

    public synchronized WorkerPoolToken token(String poolId) {
        pool(poolId);
        WorkerPoolToken token = tokens.get(poolId);
        if (token == null) {
            throw notFound("Worker pool token", poolId);
        }
        return token;
    }

    /**
     * Refresh keeps the secret and moves the expiry; regenerate also replaces the secret.
     */
    public synchronized WorkerPoolToken renewToken(String poolId, Duration validity, boolean regenerate) {
        WorkerPoolToken token = token(poolId);
        if (validity != null) {
            tokenTtls.put(poolId, validity);
        }
        return newToken(poolId, tokenTtls.get(poolId), regenerate ? newId() : token.getSecret());
    }

    private WorkerPoolToken newToken(String poolId, Duration ttl, String secret) {
        WorkerPoolToken token = WorkerPoolToken.builder()
                .secret(secret)
                .expiryTime(ttl == null ? null : Instant.now().plus(ttl))
                .build();
        tokens.put(poolId, token);
        return token;
    }

    /**
     * ALL queues an action for every node of the pool, LIST for the listed nodes of the pool.
     */
    public synchronized void addNodeActions(String poolId, AddNodeActionsRequest request) {
        pool(poolId);
        for (NodeActionGroup group : request.getActionGroups()) {
            for (NodeAction action : group.getActions()) {
                nodes.values().stream()
                        .filter(record -> record.node.getWorkerPoolId().equals(poolId))
                        .filter(record -> action.getNodeIdFilter() != NodeIdFilter.LIST
                                || request.getNodeIdFilterList().contains(record.node.getId()))
                        .forEach(record -> record.waiting.add(action));
            }
        }
    }

    private Sinks.Many<String> poolSink(String poolId) {
        return poolSinks.computeIfAbsent(poolId, k -> Sinks.many().replay().latest());
    }

    /**
     * Recounts the pool's nodes and workers, sets its status and publishes it.
     */
    private void poolChanged(String poolId) {
        WorkerPool pool = pools.get(poolId);
        List<NodeRecord> poolNodes = nodes.values().stream()
                .filter(record -> record.node.getWorkerPoolId().equals(poolId))
                .collect(Collectors.toList());
        NodeSummary nodeSummary = new NodeSummary();
        nodeSummary.setNodeCount(poolNodes.size());
        nodeSummary.setLastUpdatedTime(Instant.now());
        WorkerSummary workerSummary = new WorkerSummary();
        workerSummary.setWorkerCount(poolNodes.stream().mapToInt(record -> record.workerIds.size()).sum());
        workerSummary.setLastUpdatedTime(Instant.now());
        WorkerPoolStatus status = shutdownPoolIds.contains(poolId)
                ? WorkerPoolStatus.SHUTDOWN
                : poolNodes.isEmpty() ? WorkerPoolStatus.EMPTY : WorkerPoolStatus.RUNNING;
        if (pool instanceof ConfiguredWorkerPool) {
            var configured = (ConfiguredWorkerPool) pool;
            configured.setNodeSummary(nodeSummary);
            configured.setWorkerSummary(workerSummary);
            setStatus(configured.getStatus(), status, configured::setStatus, configured::setStatusChangedTime);
        } else {
            var provisioned = (ProvisionedWorkerPool) pool;
            provisioned.setNodeSummary(nodeSummary);
            provisioned.setWorkerSummary(workerSummary);
            provisioned.setAwaitingNodes(poolNodes.size() < provisioned.getExpectedNodeCount());
            setStatus(provisioned.getStatus(), status, provisioned::setStatus, provisioned::setStatusChangedTime);
        }
        try {
            poolSink(poolId).emitNext(objectMapper.writerFor(WorkerPool.class).writeValueAsString(pool),
                    Sinks.EmitFailureHandler.FAIL_FAST);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void setStatus(WorkerPoolStatus current, WorkerPoolStatus status,
                                  Consumer<WorkerPoolStatus> setter,
                                  Consumer<Instant> timeSetter) {
        if (current != status) {
            setter.accept(status);
            timeSetter.accept(Instant.now());
        }
    }

    // ---- nodes

    public synchronized Slice<Node> findNodes(Predicate<Node> filter, Comparator<Node> order, int size, String sliceId) {
        return WorkState.slice(nodes.values().stream().map(record -> record.node).filter(filter), order, size, sliceId);
    }

    public synchronized Node getNode(String nodeId) {
        return node(nodeId).node;
    }

    /**
     * The node's workers are told to shut down at their next instruction.
     */
    public synchronized Node shutdownNode(String nodeId) {
        NodeRecord record = node(nodeId);
        record.shutdown = true;
        return record.node;
    }

    public synchronized NodeActionQueueSnapshot actionQueue(String nodeId) {
        NodeRecord record = node(nodeId);
        NodeActionQueueStatus status = record.failed != null ? NodeActionQueueStatus.FAILED
                : !record.executing.isEmpty() ? NodeActionQueueStatus.EXECUTING
                : !record.waiting.isEmpty() ? NodeActionQueueStatus.WAITING
                : NodeActionQueueStatus.EMPTY;
        return NodeActionQueueSnapshot.builder()
                .timestamp(Instant.now())
                .status(status)
                .waiting(new ArrayList<>(record.waiting))
                .executing(new ArrayList<>(record.executing))
                .failed(record.failed)
                .build();
    }
}
