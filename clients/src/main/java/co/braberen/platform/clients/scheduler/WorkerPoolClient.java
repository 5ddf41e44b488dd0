package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolResponse;
import co.braberen.platform.interaction.scheduler.NodeActionQueueSnapshot;
import co.braberen.platform.interaction.scheduler.NodeSearch;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.ConfiguredWorkerPool;
import co.braberen.platform.model.Node;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.ProvisionedWorkerPool;
import co.braberen.platform.model.ProvisionedWorkerPoolProperties;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolToken;

import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

/**
 * API interface for accessing the {@link WorkerPool}s under management.
 */
public interface WorkerPoolClient {

    /**
     * Register a {@link ConfiguredWorkerPool} with the scheduler.
     */
    AddConfiguredWorkerPoolResponse addConfiguredWorkerPool(
            AddConfiguredWorkerPoolRequest pool);

    /**
     * Refresh the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken refreshConfiguredWorkerPoolToken(
            ConfiguredWorkerPool workerPool);

    /**
     * Refresh the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken refreshConfiguredWorkerPoolToken(
            ConfiguredWorkerPool workerPool,
            Duration validity);

    /**
     * Refresh the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken refreshConfiguredWorkerPoolToken(String workerPoolId);

    /**
     * Refresh the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken refreshConfiguredWorkerPoolToken(
            String workerPoolId,
            Duration validity);

    /**
     * Regenerate the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken regenerateConfiguredWorkerPoolToken(
            ConfiguredWorkerPool workerPool);

    /**
     * Regenerate the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken regenerateConfiguredWorkerPoolToken(
            ConfiguredWorkerPool workerPool,
            Duration validity);

    /**
     * Regenerate the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken regenerateConfiguredWorkerPoolToken(String workerPoolId);

    /**
     * Regenerate the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken regenerateConfiguredWorkerPoolToken(
            String workerPoolId,
            Duration validity);

    /**
     * Get the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken getConfiguredWorkerPoolToken(
            ConfiguredWorkerPool workerPool);

    /**
     * Get the {@link WorkerPoolToken} for a ConfiguredWorkerPool.
     */
    WorkerPoolToken getConfiguredWorkerPoolToken(String workerPoolId);

    /**
     * Provision a new {@link ProvisionedWorkerPool} using the
     * {@link ComputeRequirementTemplateUsage} and manage the pool.
     */
    ProvisionedWorkerPool provisionWorkerPool(ComputeRequirementTemplateUsage templateUsage);

    /**
     * Provision a new {@link ProvisionedWorkerPool} using the
     * {@link ComputeRequirementTemplateUsage} and using the additional {@link ProvisionedWorkerPoolProperties} provided.
     */
    ProvisionedWorkerPool provisionWorkerPool(ComputeRequirementTemplateUsage templateUsage,
                                              ProvisionedWorkerPoolProperties properties);

    /**
     * Set the target size for a provisioned worker pool.
     *
     * @return The latest representation of the worker pool
     */
    ProvisionedWorkerPool resizeWorkerPool(ProvisionedWorkerPool workerPool, int targetSize);

    /**
     * Set the target size for a provisioned worker pool.
     *
     * @return The latest representation of the worker pool
     */
    ProvisionedWorkerPool resizeWorkerPool(String workerPoolId, int targetSize);

    /**
     * Cause all workers in a {@link WorkerPool} to be shutdown.
     */
    void shutdownWorkerPool(WorkerPool workerPool);

    /**
     * Cause all workers in a {@link WorkerPool} to be shutdown.
     */
    void shutdownWorkerPool(String workerPoolId);

    /**
     * Get the current status of a worker pool.
     */
    <T extends WorkerPool> T getWorkerPool(T workerPool);

    /**
     * Get the current status of a worker pool.
     */
    WorkerPool getWorkerPool(String workerPoolId);

    /**
     * Get the current status of a worker pool.
     */
    <T extends WorkerPool> T getWorkerPool(String workerPoolId, Class<T> cls);

    /**
     * Add a {@link SubscriptionEventListener} to receive status updates for a
     * {@link WorkerPool}.
     */
    void addWorkerPoolListener(
            WorkerPool workerPool,
            SubscriptionEventListener<WorkerPool> listener);

    /**
     * Add a {@link SubscriptionEventListener} to receive status updates for a
     * {@link WorkerPool}.
     */
    void addWorkerPoolListener(
            String workerPoolId,
            SubscriptionEventListener<WorkerPool> listener);

    /**
     * Remove a {@link SubscriptionEventListener} from a {@link WorkerPool}
     * subscription.
     *
     * @see #addWorkerPoolListener(WorkerPool, SubscriptionEventListener)
     */
    void removeWorkerPoolListener(SubscriptionEventListener<WorkerPool> listener);

    /**
     * Get a helper instance for a given worker pool.
     */
    WorkerPoolHelper getWorkerPoolHelper(WorkerPool workerPool);

    /**
     * Get a helper instance for a given worker pool.
     *
     * @see #getWorkerPoolHelper(WorkerPool)
     */
    WorkerPoolHelper getWorkerPoolHelper(String workerPoolId);

    /**
     * Find all {@link WorkerPool WorkerPools} available.
     */
    List<WorkerPoolSummary> findAllWorkerPools();

    /**
     * Search workers in all pools that match given criteria.
     */
    List<Node> findNodes(NodeSearch search);

    /**
     * Search workers in all pools that match given criteria, one slice at a time.
     */
    Slice<Node> findNodes(NodeSearch search, SliceReference sliceReference);

    /**
     * Return a Java stream of search results. This method returns a stream of Node objects that match the
     * criteria specified by the NodeSearch object.
     */
    Stream<Node> streamNodes(NodeSearch search);

    /**
     * Get the current status of a node.
     */
    Node getNode(Node node);

    /**
     * Get the current status of a node.
     */
    Node getNode(String nodeId);

    /**
     * Shutdown a node
     */
    Node shutdownNode(Node node);

    /**
     * Shutdown a node
     */
    Node shutdownNode(String nodeId);

    /**
     * Add node actions for a single node.
     */
    void addNodeActionsForNode(Node node, NodeAction... nodeActions);

    /**
     * Add node actions for a single node.
     */
    void addNodeActionsForNode(String workerPoolId, String nodeId, NodeAction... nodeActions);

    /**
     * Add node actions to a worker pool.
     */
    void addNodeActions(String workerPoolId, NodeAction... nodeActions);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(String workerPoolId, NodeActionGroup... nodeActionGroups);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(String workerPoolId, List<NodeActionGroup> nodeActionGroups);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(
            String workerPoolId,
            List<NodeActionGroup> nodeActionGroups,
            List<String> nodeIds);

    /**
     * Add node actions to a worker pool.
     */
    void addNodeActions(WorkerPool workerPool, NodeAction... nodeActions);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(WorkerPool workerPool, NodeActionGroup... nodeActionGroups);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(WorkerPool workerPool, List<NodeActionGroup> nodeActionGroups);

    /**
     * Add node action groups to a worker pool.
     */
    void addNodeActions(
            WorkerPool workerPool,
            List<NodeActionGroup> nodeActionGroups,
            List<String> nodeIds);

    /**
     * Get the current set of node actions on a node.
     */
    NodeActionQueueSnapshot getNodeActions(Node node);

    /**
     * Get the current set of node actions on a node.
     */
    NodeActionQueueSnapshot getNodeActions(String nodeId);
}
