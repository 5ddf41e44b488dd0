/*
 * Wraps the compute service's REST endpoints as blocking, package-private calls, each one tying a
 * method to one HTTP verb and path under the service root built in the constructor. Every request
 * goes through the one PlatformWebClient, which is set up with a retry template and authentication
 * headers, so all methods share the same retry and header handling. Entities travel as JSON
 * bodies, and ids, names and statuses fill URI template variables. Replies are decoded into model
 * or summary types, lists, a Boolean or nothing, or into a server-sent event stream. The client is
 * the only field, so the calls need no fixed order.
 */
package co.braberen.platform.clients.compute;

import co.braberen.platform.clients.AuthenticationHeadersProvider;
import co.braberen.platform.clients.retry.RetryTemplateFactory;
import co.braberen.platform.clients.web.PlatformWebClient;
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
import co.braberen.platform.model.InstanceStatus;

import java.util.List;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Flux;

/**
 * A thin HTTP layer over the compute service. Each method makes exactly one request, except the
 * stream.
 */
@Slf4j
class ComputeClientProxy {

    /**
     * Path segment added to the base URL; every request path below is relative to the root that
     * results.
     */
    private static final String COMPUTE_SERVICE_PATH = "compute";

    private final PlatformWebClient webClient;

    ComputeClientProxy(
            @NonNull String baseUrl,
            @NonNull RetryTemplateFactory retryTemplateFactory,
            @NonNull AuthenticationHeadersProvider authenticationHeadersProvider) {

        final String serviceUrl = new DefaultUriBuilderFactory()
                .uriString(baseUrl)
                .pathSegment(COMPUTE_SERVICE_PATH)
                .build()
                .toString();

        log.debug("Connect to Compute service at {}", serviceUrl);

        // The retry template is built with this class's logger passed in, and the retry and
        // authentication settings fixed here apply to every request made through webClient.
        webClient = PlatformWebClient
                .builder(serviceUrl)
                .retryTemplate(retryTemplateFactory.getRetryTemplate(log))
                .authenticationHeadersProvider(authenticationHeadersProvider)
                .build();
    }

    /**
     * The result is the requirement decoded from the service's reply, not the argument passed in.
     */
    ComputeRequirement addComputeRequirement(@NonNull ComputeRequirement computeRequirement) {
        return webClient
                .post("/requirements")
                .withJsonBody(computeRequirement)
                .request(ComputeRequirement.class);
    }

    /**
     * reprovision travels as a query parameter, not in the body; true gives
     * "/requirements?reprovision=true". The path has no id, so the requirement to update is
     * identified only by the body.
     */
    ComputeRequirement updateComputeRequirement(@NonNull ComputeRequirement computeRequirement, boolean reprovision) {
        return webClient
                .put("/requirements?reprovision={reprovision}", reprovision)
                .withJsonBody(computeRequirement)
                .request(ComputeRequirement.class);
    }

    /**
     * Looks up by id; the two-String overload below looks up by namespace and name instead.
     */
    ComputeRequirement getComputeRequirement(@NonNull String computeRequirementId) {
        return webClient
                .get("/requirements/{computeRequirementId}", computeRequirementId)
                .request(ComputeRequirement.class);
    }

    /**
     * Both values fill URI variables in the path, so Spring's URI template expansion encodes them.
     */
    ComputeRequirement getComputeRequirement(@NonNull String namespace, @NonNull String computeRequirementName) {
        return webClient
                .get("/namespaces/{namespace}/requirements/{computeRequirementName}", namespace, computeRequirementName)
                .request(ComputeRequirement.class);
    }

    ComputeRequirement transitionComputeRequirement(
            @NonNull String computeRequirementId,
            @NonNull ComputeRequirementStatus nextStatus) {
        // The target status is placed in the path as a URI variable and no body is sent; the reply
        // is decoded as the requirement.
        return webClient
                .put("/requirements/{computeRequirementId}/transition/{nextStatus}", computeRequirementId, nextStatus)
                .request(ComputeRequirement.class);
    }

    void transitionInstances(
            @NonNull String computeRequirementId,
            @NonNull InstanceStatus nextStatus,
            @NonNull List<String> instanceIds) {
        // The instance ids are sent as a JSON array body, and the no-argument request() returns
        // nothing to the caller.
        webClient
                .put("/requirements/{computeRequirementId}/instances/transition/{nextStatus}",
                        computeRequirementId, nextStatus)
                .withJsonBody(instanceIds)
                .request();
    }

    /**
     * Uses PUT with the ids as a JSON array body; the requirement id goes in the path.
     */
    void deprovisionInstances(@NonNull String computeRequirementId, @NonNull List<String> instanceIds) {
        webClient
                .put("/requirements/{computeRequirementId}/instances/deprovision", computeRequirementId)
                .withJsonBody(instanceIds)
                .request();
    }

    boolean isComputeRequirementUpdating(@NonNull String computeRequirementId) {
        // Boolean.TRUE.equals turns a null decoded reply into false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(webClient
                .get("/requirements/{computeRequirementId}/updating", computeRequirementId)
                .request(Boolean.class));
    }

    /**
     * Returns the raw server-sent event stream. ComputeClientImpl passes this method to its
     * SubscriptionManager, which opens the streams by requirement id.
     */
    Flux<ServerSentEvent<ComputeRequirement>> streamComputeRequirementUpdates(@NonNull String computeRequirementId) {
        // Events are returned still wrapped in ServerSentEvent, so callers get the event metadata
        // along with the decoded requirement.
        return webClient
                .get("/requirements/{computeRequirementId}/updates", computeRequirementId)
                .requestStream(ComputeRequirement.class);
    }

    /**
     * Returns summaries, not full entities; getComputeRequirement fetches the full requirement for
     * one id.
     */
    List<ComputeRequirementSummary> findAllComputeRequirements() {
        return webClient
                .get("/requirements")
                .requestList(ComputeRequirementSummary.class);
    }

    /**
     * POST to the collection path; the result is the template decoded from the reply.
     */
    ComputeSourceTemplate addComputeSourceTemplate(@NonNull ComputeSourceTemplate computeSourceTemplate) {
        return webClient
                .post("/sourceTemplates")
                .withJsonBody(computeSourceTemplate)
                .request(ComputeSourceTemplate.class);
    }

    /**
     * PUT to the collection path with no id, so the body alone identifies the template to update.
     */
    ComputeSourceTemplate updateComputeSourceTemplate(@NonNull ComputeSourceTemplate computeSourceTemplate) {
        return webClient
                .put("/sourceTemplates")
                .withJsonBody(computeSourceTemplate)
                .request(ComputeSourceTemplate.class);
    }

    /**
     * DELETE by id in the path; nothing is returned.
     */
    void deleteComputeSourceTemplate(@NonNull String computeSourceTemplateId) {
        webClient
                .delete("/sourceTemplates/{computeSourceTemplateId}", computeSourceTemplateId)
                .request();
    }

    ComputeSourceTemplate getComputeSourceTemplate(@NonNull String computeSourceTemplateId) {
        return webClient
                .get("/sourceTemplates/{computeSourceTemplateId}", computeSourceTemplateId)
                .request(ComputeSourceTemplate.class);
    }

    /**
     * Returns summaries decoded as a list, not full source templates.
     */
    List<ComputeSourceTemplateSummary> findAllComputeSourceTemplates() {
        return webClient
                .get("/sourceTemplates")
                .requestList(ComputeSourceTemplateSummary.class);
    }

    ComputeRequirementTemplate addComputeRequirementTemplate(
            @NonNull ComputeRequirementTemplate computeRequirementTemplate) {
        return webClient
                .post("/requirementTemplates")
                .withJsonBody(computeRequirementTemplate)
                .request(ComputeRequirementTemplate.class);
    }

    ComputeRequirementTemplate updateComputeRequirementTemplate(
            @NonNull ComputeRequirementTemplate computeRequirementTemplate) {
        // Same pattern as source templates: PUT to the collection path, with the body identifying
        // the template.
        return webClient
                .put("/requirementTemplates")
                .withJsonBody(computeRequirementTemplate)
                .request(ComputeRequirementTemplate.class);
    }

    void deleteComputeRequirementTemplate(@NonNull String computeRequirementTemplateId) {
        webClient
                .delete("/requirementTemplates/{computeRequirementTemplateId}", computeRequirementTemplateId)
                .request();
    }

    ComputeRequirementTemplate getComputeRequirementTemplate(@NonNull String computeRequirementTemplateId) {
        return webClient
                .get("/requirementTemplates/{computeRequirementTemplateId}", computeRequirementTemplateId)
                .request(ComputeRequirementTemplate.class);
    }

    List<ComputeRequirementTemplateSummary> findAllComputeRequirementTemplates() {
        return webClient
                .get("/requirementTemplates")
                .requestList(ComputeRequirementTemplateSummary.class);
    }

    /**
     * The reply is decoded as a ComputeRequirement rather than a template.
     */
    ComputeRequirement provisionComputeRequirementTemplate(@NonNull ComputeRequirementTemplateUsage usage) {
        return webClient
                .post("/requirementTemplates/provision")
                .withJsonBody(usage)
                .request(ComputeRequirement.class);
    }

    ComputeRequirementTemplateTestResult testComputeRequirementTemplate(
            @NonNull ComputeRequirementTemplateUsage usage) {
        // Sends the same usage body as provisioning, but with PUT to "/test", and decodes a test
        // result instead of a requirement.
        return webClient
                .put("/requirementTemplates/test")
                .withJsonBody(usage)
                .request(ComputeRequirementTemplateTestResult.class);
    }

    /**
     * Id in the path, GET, reply decoded as the report.
     */
    BestComputeSourceReport getBestComputeSourceReportByComputeRequirement(@NonNull String computeRequirementId) {
        return webClient
                .get("/requirements/{computeRequirementId}/bestComputeSourceReport", computeRequirementId)
                .request(BestComputeSourceReport.class);
    }
}
