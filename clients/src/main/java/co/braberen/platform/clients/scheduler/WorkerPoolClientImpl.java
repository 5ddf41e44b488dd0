/*
 * Implements the worker pool client by handing each remote call to a WorkerPoolClientProxy, while
 * a SubscriptionManager built from the proxy's update stream holds the pool listeners. Overloads
 * that take a model object check its id and forward that id to the String form. Token and node
 * action overloads fill in null defaults or wrap their arguments before they reach the one method
 * that calls the proxy. Helpers returned by getWorkerPoolHelper call back into this client to
 * fetch pools and add or remove listeners. Instances come from create, which resolves the
 * scheduler URL, and close shuts the subscription manager.
 */
package co.braberen.platform.clients.scheduler;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SubscriptionManager;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.pagination.PaginationUtils;
import co.braberen.platform.interaction.pagination.Slice;
import co.braberen.platform.interaction.pagination.SliceReference;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.AddConfiguredWorkerPoolResponse;
import co.braberen.platform.interaction.scheduler.AddNodeActionsRequest;
import co.braberen.platform.interaction.scheduler.NodeActionQueueSnapshot;
import co.braberen.platform.interaction.scheduler.NodeSearch;
import co.braberen.platform.interaction.scheduler.ProvisionTemplateWorkerPoolRequest;
import co.braberen.platform.interaction.scheduler.WorkerPoolSummary;
import co.braberen.platform.model.ConfiguredWorkerPool;
import co.braberen.platform.model.Node;
import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeActionGroup;
import co.braberen.platform.model.NodeIdFilter;
import co.braberen.platform.model.ProvisionedWorkerPool;
import co.braberen.platform.model.ProvisionedWorkerPoolProperties;
import co.braberen.platform.model.RetryProperties;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.platform.model.WorkerPool;
import co.braberen.platform.model.WorkerPoolToken;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.lang3.SerializationUtils;

import static co.braberen.platform.clients.utils.ValidationUtils.checkHasId;

/**
 * Client for worker pools, their nodes and node actions. Close it to release the subscriptions it
 * holds.
 */
public class WorkerPoolClientImpl
        implements WorkerPoolClient, AutoCloseable {

    /**
     * Set once in the constructor; every remote call goes through it, including the update streams
     * that subscriptions open.
     */
    private final WorkerPoolClientProxy proxy;
    /**
     * Holds the listeners added through addWorkerPoolListener, each given with a pool id, and is
     * closed by close.
     */
    private final SubscriptionManager<WorkerPool> workerPoolSubscriptions;

    /**
     * Package-private, so code outside the package builds clients through create. The retry
     * properties reach only the subscription manager, while the proxy gets its retry setup from
     * the RetryTemplateFactory.
     */
    WorkerPoolClientImpl(
            @NonNull WorkerPoolClientProxy proxy,
            @NonNull RetryProperties retryProperties) {

        this.proxy = proxy;
        // The manager gets a method reference rather than a stream, so it can ask the proxy for
        // the update stream of any pool id it is given.
        this.workerPoolSubscriptions = new SubscriptionManager<>(
                proxy::streamWorkerPoolUpdates, retryProperties);
    }

    /**
     * Builds the proxy from the schema's scheduler URL and the given factory and header provider,
     * then passes the schema's retry properties to the constructor.
     */
    public static WorkerPoolClientImpl create(
            @NonNull ServicesSchema servicesSchema,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        // When no scheduler URL is found, the result is empty and creation fails with
        // ServicesSchemaMissingUrlException naming the field, before any proxy is made.
        final String schedulerServiceUrl = ServicesSchemaConfigurationProperties
                .getOrDefaultUrl(servicesSchema, ServicesSchema::getSchedulerServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("schedulerServiceUrl"));

        final WorkerPoolClientProxy proxy = new WorkerPoolClientProxy(
                schedulerServiceUrl, retryTemplateFactory, authenticationHeadersProvider);
        return new WorkerPoolClientImpl(proxy, servicesSchema.getRetry());
    }

    @Override
    public AddConfiguredWorkerPoolResponse addConfiguredWorkerPool(@NonNull AddConfiguredWorkerPoolRequest request) {
        return proxy.addConfiguredWorkerPool(request);
    }

    @Override
    public WorkerPoolToken refreshConfiguredWorkerPoolToken(@NonNull ConfiguredWorkerPool workerPool) {
        // Passes a null validity, which the four-argument form forwards unchanged to the proxy.
        return refreshConfiguredWorkerPoolToken(workerPool, null);
    }

    @Override
    public WorkerPoolToken refreshConfiguredWorkerPoolToken(@NonNull ConfiguredWorkerPool workerPool,
                                                            Duration validity) {
        // Only the pool's id is sent, so the id check comes before getId is read.
        checkHasId(workerPool);
        return refreshConfiguredWorkerPoolToken(workerPool.getId(), validity);
    }

    @Override
    public WorkerPoolToken refreshConfiguredWorkerPoolToken(@NonNull String workerPoolId) {
        return refreshConfiguredWorkerPoolToken(workerPoolId, null);
    }

    /**
     * A null validity leaves the token's validity to the server's default.
     */
    @Override
    public WorkerPoolToken refreshConfiguredWorkerPoolToken(@NonNull String workerPoolId, Duration validity) {
        return proxy.refreshConfiguredWorkerPoolToken(workerPoolId, validity);
    }

    @Override
    public WorkerPoolToken regenerateConfiguredWorkerPoolToken(@NonNull ConfiguredWorkerPool workerPool) {
        // Same null-validity defaulting as the refresh overloads; regenerate differs only in the
        // operation name the proxy puts into the path.
        return regenerateConfiguredWorkerPoolToken(workerPool, null);
    }

    @Override
    public WorkerPoolToken regenerateConfiguredWorkerPoolToken(@NonNull ConfiguredWorkerPool workerPool,
                                                               Duration validity) {
        checkHasId(workerPool);
        return regenerateConfiguredWorkerPoolToken(workerPool.getId(), validity);
    }

    @Override
    public WorkerPoolToken regenerateConfiguredWorkerPoolToken(@NonNull String workerPoolId) {
        return regenerateConfiguredWorkerPoolToken(workerPoolId, null);
    }

    @Override
    public WorkerPoolToken regenerateConfiguredWorkerPoolToken(@NonNull String workerPoolId, Duration validity) {
        return proxy.regenerateConfiguredWorkerPoolToken(workerPoolId, validity);
    }

    @Override
    public WorkerPoolToken getConfiguredWorkerPoolToken(@NonNull ConfiguredWorkerPool workerPool) {
        checkHasId(workerPool);
        return getConfiguredWorkerPoolToken(workerPool.getId());
    }

    @Override
    public WorkerPoolToken getConfiguredWorkerPoolToken(@NonNull String workerPoolId) {
        return proxy.getConfiguredWorkerPoolToken(workerPoolId);
    }

    @Override
    public ProvisionedWorkerPool provisionWorkerPool(@NonNull ComputeRequirementTemplateUsage templateUsage) {
        // A null properties object goes to the request builder, leaving the provisioned properties
        // unset in the request.
        return provisionWorkerPool(templateUsage, null);
    }

    @Override
    public ProvisionedWorkerPool provisionWorkerPool(@NonNull ComputeRequirementTemplateUsage templateUsage,
                                                     ProvisionedWorkerPoolProperties properties) {
        // The template usage and properties are wrapped in one request body, and the server's
        // response becomes the returned pool.
        return proxy.provisionWorkerPool(ProvisionTemplateWorkerPoolRequest.builder()
                .requirementTemplateUsage(templateUsage)
                .provisionedProperties(properties)
                .build());
    }

    @Override
    public ProvisionedWorkerPool resizeWorkerPool(@NonNull ProvisionedWorkerPool workerPool, int targetSize) {
        checkHasId(workerPool);
        return resizeWorkerPool(workerPool.getId(), targetSize);
    }

    @Override
    public ProvisionedWorkerPool resizeWorkerPool(@NonNull String workerPoolId, int targetSize) {
        // targetSize is forwarded as is; no range is checked here, so zero or a negative value
        // reaches the server unchanged.
        return proxy.resizeWorkerPool(workerPoolId, targetSize);
    }

    @Override
    public void shutdownWorkerPool(@NonNull WorkerPool workerPool) {
        checkHasId(workerPool);
        shutdownWorkerPool(workerPool.getId());
    }

    @Override
    public void shutdownWorkerPool(@NonNull String workerPoolId) {
        proxy.shutdownWorkerPool(workerPoolId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends WorkerPool> T getWorkerPool(@NonNull T workerPool) {
        checkHasId(workerPool);
        // getClass gives the runtime type of the argument, so passing a ProvisionedWorkerPool
        // returns the fetched pool cast to ProvisionedWorkerPool. The unchecked cast holds because
        // the class of a T is T or a subtype of it.
        return getWorkerPool(workerPool.getId(), (Class<T>) workerPool.getClass());
    }

    @Override
    public WorkerPool getWorkerPool(@NonNull String workerPoolId) {
        return proxy.getWorkerPool(workerPoolId);
    }

    @Override
    public <T extends WorkerPool> T getWorkerPool(@NonNull String workerPoolId, @NonNull Class<T> cls) {
        // Class.cast throws ClassCastException when the server returns a WorkerPool subtype other
        // than cls, and lets a null result through.
        return cls.cast(proxy.getWorkerPool(workerPoolId));
    }

    @Override
    public void addWorkerPoolListener(@NonNull WorkerPool workerPool,
                                      @NonNull SubscriptionEventListener<WorkerPool> listener) {
        checkHasId(workerPool);
        // The listener is registered under the pool's id only, so what it follows does not depend
        // on which pool object was passed.
        addWorkerPoolListener(workerPool.getId(), listener);
    }

    @Override
    public void addWorkerPoolListener(@NonNull String workerPoolId,
                                      @NonNull SubscriptionEventListener<WorkerPool> listener) {
        workerPoolSubscriptions.addListener(workerPoolId, listener);
    }

    @Override
    public void removeWorkerPoolListener(@NonNull SubscriptionEventListener<WorkerPool> listener) {
        // Takes only the listener, no pool id; WorkerPoolHelper calls it from inside its own
        // listener once a wait has ended.
        workerPoolSubscriptions.removeListener(listener);
    }

    @Override
    public WorkerPoolHelper getWorkerPoolHelper(@NonNull WorkerPool workerPool) {
        checkHasId(workerPool);
        // The given pool becomes the helper's starting value without a fetch;
        // whenWorkerPoolMatches fetches the latest state later.
        return new WorkerPoolHelper(workerPool, this);
    }

    @Override
    public WorkerPoolHelper getWorkerPoolHelper(@NonNull String workerPoolId) {
        // Unlike the overload above, this makes one request to fetch the pool first, because the
        // helper is built from a pool object, not an id.
        return new WorkerPoolHelper(getWorkerPool(workerPoolId), this);
    }

    @Override
    public List<WorkerPoolSummary> findAllWorkerPools() {
        return proxy.findAllWorkerPools();
    }

    @Override
    public List<Node> findNodes(@NonNull NodeSearch search) {
        // Collects every node the paged stream yields into one list, so all slices are fetched
        // before this returns.
        return streamNodes(search).collect(Collectors.toList());
    }

    @Override
    public Slice<Node> findNodes(@NonNull NodeSearch search, @NonNull SliceReference sliceReference) {
        // Fetches a single slice; the SliceReference picks which one.
        return proxy.findNodes(search, sliceReference);
    }

    @Override
    public Stream<Node> streamNodes(@NonNull NodeSearch search) {
        // PaginationUtils.stream is given a function from SliceReference to slice, which calls the
        // one-slice findNodes above with the same search each time.
        return PaginationUtils.stream(sr -> findNodes(search, sr));
    }

    @Override
    public Node getNode(@NonNull Node node) {
        checkHasId(node);
        return getNode(node.getId());
    }

    @Override
    public Node getNode(@NonNull String nodeId) {
        return proxy.getNode(nodeId);
    }

    @Override
    public Node shutdownNode(@NonNull Node node) {
        checkHasId(node);
        return shutdownNode(node.getId());
    }

    @Override
    public Node shutdownNode(@NonNull String nodeId) {
        return proxy.shutdownNode(nodeId);
    }

    @Override
    public void addNodeActionsForNode(@NonNull Node node, NodeAction... nodeActions) {
        checkHasId(node);
        // The pool id is read from the node itself, so the node must carry its worker pool id;
        // only the node's own id is checked.
        addNodeActionsForNode(node.getWorkerPoolId(), node.getId(), nodeActions);
    }

    /**
     * Each action is copied with its node filter set to LIST, so the caller's actions are not
     * changed.
     */
    @Override
    public void addNodeActionsForNode(@NonNull String workerPoolId, @NonNull String nodeId,
                                      NodeAction... nodeActions) {
        // SerializationUtils.clone deep-copies each action through Java serialization, so
        // NodeAction must be serializable, and the filter set in peek lands on the copies.
        NodeAction[] forNode = Arrays.stream(nodeActions)
                .map(SerializationUtils::clone)
                .peek(action -> action.setNodeIdFilter(NodeIdFilter.LIST))
                .toArray(NodeAction[]::new);
        // All copies go into one action group, and the single node id forms the list the LIST
        // filter refers to. For example, two actions for node n1 become one group of two actions
        // with node id list [n1].
        addNodeActions(workerPoolId,
                List.of(NodeActionGroup.builder().actions(forNode).build()),
                List.of(nodeId));
    }

    @Override
    public void addNodeActions(@NonNull String workerPoolId, NodeAction... nodeActions) {
        // Wraps every given action into one group, so three actions become one group of three, and
        // no actions give an empty group.
        addNodeActions(workerPoolId, NodeActionGroup.builder().actions(nodeActions).build());
    }

    @Override
    public void addNodeActions(@NonNull String workerPoolId, NodeActionGroup... nodeActionGroups) {
        // Arrays.asList keeps the groups in the order given, as a fixed-size list view of the
        // array.
        addNodeActions(workerPoolId, Arrays.asList(nodeActionGroups));
    }

    @Override
    public void addNodeActions(@NonNull String workerPoolId, @NonNull List<NodeActionGroup> nodeActionGroups) {
        // A null node id list is passed, so the request carries no node id list.
        addNodeActions(workerPoolId, nodeActionGroups, null);
    }

    /**
     * The request's builder checks that node ids are given exactly when an action uses
     * NodeIdFilter.LIST.
     */
    @Override
    public void addNodeActions(@NonNull String workerPoolId,
                               @NonNull List<NodeActionGroup> nodeActionGroups,
                               List<String> nodeIds) {
        // Every other addNodeActions overload ends here; the groups and node ids go into a single
        // request for the pool.
        proxy.addNodeActions(workerPoolId, AddNodeActionsRequest.builder()
                .actionGroups(nodeActionGroups)
                .nodeIdFilterList(nodeIds)
                .build());
    }

    @Override
    public void addNodeActions(@NonNull WorkerPool workerPool, NodeAction... nodeActions) {
        // With NodeAction varargs this resolves to the String overload, which wraps the actions in
        // one group.
        checkHasId(workerPool);
        addNodeActions(workerPool.getId(), nodeActions);
    }

    @Override
    public void addNodeActions(@NonNull WorkerPool workerPool, NodeActionGroup... nodeActionGroups) {
        checkHasId(workerPool);
        addNodeActions(workerPool.getId(), nodeActionGroups);
    }

    @Override
    public void addNodeActions(@NonNull WorkerPool workerPool, @NonNull List<NodeActionGroup> nodeActionGroups) {
        checkHasId(workerPool);
        addNodeActions(workerPool.getId(), nodeActionGroups);
    }

    @Override
    public void addNodeActions(@NonNull WorkerPool workerPool,
                               @NonNull List<NodeActionGroup> nodeActionGroups,
                               List<String> nodeIds) {
        checkHasId(workerPool);
        addNodeActions(workerPool.getId(), nodeActionGroups, nodeIds);
    }

    @Override
    public NodeActionQueueSnapshot getNodeActions(@NonNull Node node) {
        checkHasId(node);
        return getNodeActions(node.getId());
    }

    @Override
    public NodeActionQueueSnapshot getNodeActions(@NonNull String nodeId) {
        // Looks up the queue by node id alone; no pool id is needed for this path.
        return proxy.getNodeActions(nodeId);
    }

    @Override
    public void close() {
        // Closes the subscription manager that holds every pool listener; the proxy has no close
        // step here.
        workerPoolSubscriptions.close();
    }
}
