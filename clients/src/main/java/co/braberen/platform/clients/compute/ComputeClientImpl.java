/*
 * Client for a remote compute service that covers compute requirements, their instances, compute
 * source templates and compute requirement templates. Nearly every method forwards to one
 * ComputeClientProxy built against the computeServiceUrl from the services schema. Methods that
 * take a whole model object first call checkHasId and then reuse the id-based overload, so both
 * overloads reach the proxy in the same way. Lifecycle operations become status transitions: stop,
 * start, terminate and reprovision map to STOPPED, RUNNING, TERMINATED and PENDING. Listener
 * registration goes to a SubscriptionManager that shares the proxy, and close releases that
 * manager.
 */
package co.braberen.platform.clients.compute;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.configuration.ServicesSchemaConfigurationProperties;
import co.braberen.platform.clients.configuration.ServicesSchemaMissingUrlException;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.clients.serversentevents.SubscriptionManager;
import co.braberen.platform.interaction.compute.ComputeRequirementSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateTestResult;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.compute.ComputeSourceTemplateSummary;
import co.braberen.platform.model.BestComputeSourceReport;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementStatus;
import co.braberen.platform.model.ComputeRequirementTemplate;
import co.braberen.platform.model.ComputeSourceTemplate;
import co.braberen.platform.model.Instance;
import co.braberen.platform.model.InstanceStatus;
import co.braberen.platform.model.RetryProperties;
import co.braberen.platform.model.ServicesSchema;
import co.braberen.util.CollectionUtils;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.SerializationUtils;

import static co.braberen.platform.clients.utils.ValidationUtils.checkHasId;

/**
 * Implementation of {@link ComputeClient}.
 */
@Slf4j
public class ComputeClientImpl implements ComputeClient, AutoCloseable {

    /**
     * Holds the listeners for compute requirement updates, keyed by requirement id; it draws its
     * update stream from the proxy's streamComputeRequirementUpdates.
     */
    private final SubscriptionManager<ComputeRequirement> requirementSubscriptions;
    /**
     * Does the HTTP calls for every remote operation; this class only validates or reshapes
     * arguments before delegating.
     */
    private final ComputeClientProxy proxy;

    ComputeClientImpl(@NonNull ComputeClientProxy proxy,
                      @NonNull RetryProperties retryProperties) {
        this.proxy = proxy;
        // A method reference passes the proxy's streaming call into the manager, so subscriptions
        // use the same URL, retry factory and authentication headers as the request methods. The
        // retry settings given here come from the caller's schema.
        this.requirementSubscriptions = new SubscriptionManager<>(proxy::streamComputeRequirementUpdates,
                retryProperties);
    }

    /**
     * Create a {@link ComputeClientImpl} with the specified configuration.
     *
     * @param servicesSchema                 The schema to use when looking up the <code>computeServiceUrl</code> and
     *                                       retry configuration properties.
     * @param retryTemplateFactory           The factory to use when generating new retry templates for HTTP requests.
     * @param authenticationHeadersProvider  The provider to use for generating HTTP authentication headers.
     * @return A new {@link ComputeClientImpl}.
     */
    public static ComputeClientImpl create(@NonNull ServicesSchema servicesSchema,
                                           @NonNull RetryTemplateFactory retryTemplateFactory,
                                           @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {
        // getOrDefaultUrl yields an Optional; when it is empty, creation fails with
        // ServicesSchemaMissingUrlException naming computeServiceUrl, and no proxy is built.
        String computeServiceUrl = ServicesSchemaConfigurationProperties.getOrDefaultUrl(servicesSchema,
                        ServicesSchema::getComputeServiceUrl)
                .orElseThrow(() -> new ServicesSchemaMissingUrlException("computeServiceUrl"));
        ComputeClientProxy proxy = new ComputeClientProxy(computeServiceUrl, retryTemplateFactory,
                authenticationHeadersProvider);
        // The schema supplies two things: the URL for the proxy and the retry properties for the
        // subscription manager.
        return new ComputeClientImpl(proxy, servicesSchema.getRetry());
    }

    /**
     * Turns instances into their ids in list order, so duplicates and order are kept.
     */
    private static List<String> getInstanceIds(List<Instance> instances) {
        return CollectionUtils.convertList(instances, Instance::getId);
    }

    /**
     * Every given id must appear among the requirement's own instance ids. An empty list always
     * passes, because containsAll of nothing is true. For example, with requirement instances [a,
     * b], the ids [b] pass and [b, c] throw IllegalArgumentException.
     */
    private static void checkInstanceIds(ComputeRequirement computeRequirement, List<String> instanceIds) {
        // The check reads the instances carried by the object the caller passed, not a fresh copy
        // from the server, so a stale requirement object can reject ids the server now holds.
        if (!(getInstanceIds(computeRequirement.getInstances()).containsAll(instanceIds))) {
            throw new IllegalArgumentException("Instances must be part of the specified compute requirement");
        }
    }

    @Override
    public ComputeRequirement addComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        return this.proxy.addComputeRequirement(computeRequirement);
    }

    @Override
    public ComputeRequirement updateComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        // The one-argument form is the same as asking for an update without reprovisioning.
        return updateComputeRequirement(computeRequirement, false);
    }

    @Override
    public ComputeRequirement updateComputeRequirement(@NonNull ComputeRequirement computeRequirement,
                                                       boolean reprovision) {
        checkHasId(computeRequirement);
        // SerializationUtils.clone makes a deep copy through Java serialization, so clearing
        // instances below leaves the caller's object untouched. The requirement must be
        // serializable for the clone to work.
        var sanitised = SerializationUtils.clone(computeRequirement);
        // The update request is sent with no instance list, so instances on the passed object are
        // never part of an update.
        sanitised.setInstances(null);
        return this.proxy.updateComputeRequirement(sanitised, reprovision);
    }

    @Override
    public ComputeRequirement getComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        // The object overload only supplies the id; the result comes fresh from the service, not
        // from the passed object.
        return getComputeRequirement(computeRequirement.getId());
    }

    @Override
    public ComputeRequirement getComputeRequirement(@NonNull String computeRequirementId) {
        return this.proxy.getComputeRequirement(computeRequirementId);
    }

    @Override
    public ComputeRequirement getComputeRequirement(@NonNull String namespace,
                                                    @NonNull String computeRequirementName) {
        return this.proxy.getComputeRequirement(namespace, computeRequirementName);
    }

    @Override
    public ComputeRequirement stopComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        return stopComputeRequirement(computeRequirement.getId());
    }

    @Override
    public ComputeRequirement stopComputeRequirement(@NonNull String computeRequirementId) {
        // Stopping is a requirement-level status change to STOPPED; the other lifecycle methods
        // below differ only in the target status.
        return this.proxy.transitionComputeRequirement(computeRequirementId, ComputeRequirementStatus.STOPPED);
    }

    @Override
    public ComputeRequirement startComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        return startComputeRequirement(computeRequirement.getId());
    }

    @Override
    public ComputeRequirement startComputeRequirement(@NonNull String computeRequirementId) {
        return this.proxy.transitionComputeRequirement(computeRequirementId, ComputeRequirementStatus.RUNNING);
    }

    @Override
    public ComputeRequirement terminateComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        return terminateComputeRequirement(computeRequirement.getId());
    }

    @Override
    public ComputeRequirement terminateComputeRequirement(@NonNull String computeRequirementId) {
        return this.proxy.transitionComputeRequirement(computeRequirementId, ComputeRequirementStatus.TERMINATED);
    }

    @Override
    public ComputeRequirement reprovisionComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        return reprovisionComputeRequirement(computeRequirement.getId());
    }

    @Override
    public ComputeRequirement reprovisionComputeRequirement(String computeRequirementId) {
        // Reprovisioning sends the requirement back to PENDING, the same status that
        // restartInstances uses for single instances.
        return this.proxy.transitionComputeRequirement(computeRequirementId, ComputeRequirementStatus.PENDING);
    }

    @Override
    public void stopInstances(@NonNull ComputeRequirement computeRequirement, @NonNull List<Instance> instances) {
        checkHasId(computeRequirement);
        // Each of the four instance operations shares transitionInstances and passes only the
        // target status: STOPPED here, RUNNING, TERMINATED or PENDING below.
        transitionInstances(computeRequirement, InstanceStatus.STOPPED, instances);
    }

    @Override
    public void startInstances(@NonNull ComputeRequirement computeRequirement, @NonNull List<Instance> instances) {
        checkHasId(computeRequirement);
        transitionInstances(computeRequirement, InstanceStatus.RUNNING, instances);
    }

    @Override
    public void terminateInstances(@NonNull ComputeRequirement computeRequirement, @NonNull List<Instance> instances) {
        checkHasId(computeRequirement);
        transitionInstances(computeRequirement, InstanceStatus.TERMINATED, instances);
    }

    @Override
    public void restartInstances(@NonNull ComputeRequirement computeRequirement, @NonNull List<Instance> instances) {
        checkHasId(computeRequirement);
        transitionInstances(computeRequirement, InstanceStatus.PENDING, instances);
    }

    @Override
    public void deprovisionInstances(@NonNull ComputeRequirement computeRequirement, @NonNull List<Instance> instances) {
        checkHasId(computeRequirement);
        // Deprovisioning is not a status transition, so it repeats the id extraction and
        // membership check itself before calling a separate proxy endpoint.
        List<String> instanceIds = getInstanceIds(instances);
        // Membership is checked on the client before any request, so an id outside the requirement
        // causes no call to the service.
        checkInstanceIds(computeRequirement, instanceIds);
        this.proxy.deprovisionInstances(computeRequirement.getId(), instanceIds);
    }

    @Override
    public boolean isComputeRequirementUpdating(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        return isComputeRequirementUpdating(computeRequirement.getId());
    }

    @Override
    public boolean isComputeRequirementUpdating(@NonNull String computeRequirementId) {
        return this.proxy.isComputeRequirementUpdating(computeRequirementId);
    }

    @Override
    public void addComputeRequirementListener(@NonNull ComputeRequirement computeRequirement,
                                              @NonNull SubscriptionEventListener<ComputeRequirement> listener) {
        checkHasId(computeRequirement);
        // Only the id matters for a subscription; the rest of the passed requirement is ignored.
        addComputeRequirementListener(computeRequirement.getId(), listener);
    }

    @Override
    public void addComputeRequirementListener(@NonNull String computeRequirementId,
                                              @NonNull SubscriptionEventListener<ComputeRequirement> listener) {
        // Listeners are grouped under the requirement id; updates reach them through the manager's
        // stream from the proxy.
        this.requirementSubscriptions.addListener(computeRequirementId, listener);
    }

    @Override
    public void removeComputeRequirementListener(@NonNull SubscriptionEventListener<ComputeRequirement> listener) {
        // Removal takes only the listener and no id, so the manager finds it among all requirement
        // ids.
        this.requirementSubscriptions.removeListener(listener);
    }

    @Override
    public ComputeRequirementHelper getComputeRequirementHelper(@NonNull ComputeRequirement computeRequirement) {
        checkHasId(computeRequirement);
        // The helper wraps the object exactly as passed, with no server fetch, and keeps this
        // client for later calls.
        return new ComputeRequirementHelper(computeRequirement, this);
    }

    @Override
    public ComputeRequirementHelper getComputeRequirementHelper(@NonNull String computeRequirementId) {
        // Unlike the object overload, this fetches the current requirement from the service before
        // building the helper, which costs one extra request.
        ComputeRequirement computeRequirement = getComputeRequirement(computeRequirementId);
        return new ComputeRequirementHelper(computeRequirement, this);
    }

    @Override
    public List<ComputeRequirementSummary> findAllComputeRequirements() {
        return this.proxy.findAllComputeRequirements();
    }

    @Override
    public ComputeSourceTemplate addComputeSourceTemplate(@NonNull ComputeSourceTemplate computeSourceTemplate) {
        return this.proxy.addComputeSourceTemplate(computeSourceTemplate);
    }

    @Override
    public ComputeSourceTemplate updateComputeSourceTemplate(@NonNull ComputeSourceTemplate computeSourceTemplate) {
        // Update and delete of templates require an id on the object, but add does not, since the
        // service assigns the id.
        checkHasId(computeSourceTemplate);
        return this.proxy.updateComputeSourceTemplate(computeSourceTemplate);
    }

    @Override
    public void deleteComputeSourceTemplate(@NonNull ComputeSourceTemplate computeSourceTemplate) {
        checkHasId(computeSourceTemplate);
        deleteComputeSourceTemplate(computeSourceTemplate.getId());
    }

    @Override
    public void deleteComputeSourceTemplate(@NonNull String computeSourceTemplateId) {
        this.proxy.deleteComputeSourceTemplate(computeSourceTemplateId);
    }

    @Override
    public ComputeSourceTemplate getComputeSourceTemplate(@NonNull String computeSourceTemplateId) {
        return this.proxy.getComputeSourceTemplate(computeSourceTemplateId);
    }

    @Override
    public List<ComputeSourceTemplateSummary> findAllComputeSourceTemplates() {
        return this.proxy.findAllComputeSourceTemplates();
    }

    @Override
    public ComputeRequirementTemplate addComputeRequirementTemplate(@NonNull ComputeRequirementTemplate computeRequirementTemplate) {
        return this.proxy.addComputeRequirementTemplate(computeRequirementTemplate);
    }

    @Override
    public ComputeRequirementTemplate updateComputeRequirementTemplate(@NonNull ComputeRequirementTemplate computeRequirementTemplate) {
        checkHasId(computeRequirementTemplate);
        return this.proxy.updateComputeRequirementTemplate(computeRequirementTemplate);
    }

    @Override
    public void deleteComputeRequirementTemplate(@NonNull ComputeRequirementTemplate computeRequirementTemplate) {
        checkHasId(computeRequirementTemplate);
        deleteComputeRequirementTemplate(computeRequirementTemplate.getId());
    }

    @Override
    public void deleteComputeRequirementTemplate(@NonNull String computeRequirementTemplateId) {
        this.proxy.deleteComputeRequirementTemplate(computeRequirementTemplateId);
    }

    @Override
    public ComputeRequirementTemplate getComputeRequirementTemplate(@NonNull String computeRequirementTemplateId) {
        return this.proxy.getComputeRequirementTemplate(computeRequirementTemplateId);
    }

    @Override
    public List<ComputeRequirementTemplateSummary> findAllComputeRequirementTemplates() {
        return this.proxy.findAllComputeRequirementTemplates();
    }

    @Override
    public ComputeRequirement provisionComputeRequirementTemplate(@NonNull ComputeRequirementTemplateUsage computeRequirementTemplateUsage) {
        // Provisioning from a template returns a new compute requirement, not a template; testing
        // below uses the same usage object and returns a test result instead.
        return this.proxy.provisionComputeRequirementTemplate(computeRequirementTemplateUsage);
    }

    @Override
    public ComputeRequirementTemplateTestResult testComputeRequirementTemplate(@NonNull ComputeRequirementTemplateUsage computeRequirementTemplateUsage) {
        return this.proxy.testComputeRequirementTemplate(computeRequirementTemplateUsage);
    }

    @Override
    public BestComputeSourceReport getBestComputeSourceReportByComputeRequirement(@NonNull String provisionedComputeRequirementId) {
        return this.proxy.getBestComputeSourceReportByComputeRequirement(provisionedComputeRequirementId);
    }

    @Override
    public void close() {
        // Only the subscription manager is closed here; request methods keep calling the proxy
        // directly.
        this.requirementSubscriptions.close();
    }

    /**
     * Shared path for stop, start, terminate and restart of instances. Callers have already
     * checked the requirement's id, and the membership check runs before the single proxy call
     * that sends all ids with one target status.
     */
    private void transitionInstances(ComputeRequirement computeRequirement, InstanceStatus nextStatus, List<Instance> instances) {
        List<String> instanceIds = getInstanceIds(instances);
        checkInstanceIds(computeRequirement, instanceIds);
        // All ids go in one request under the requirement's id, not one call per instance.
        this.proxy.transitionInstances(computeRequirement.getId(), nextStatus, instanceIds);
    }
}
