package co.braberen.platform.clients.compute;

import co.braberen.platform.clients.serversentevents.SubscriptionEventListener;
import co.braberen.platform.interaction.compute.ComputeRequirementSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateTestResult;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.compute.ComputeSourceTemplateSummary;
import co.braberen.platform.model.BestComputeSourceReport;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementTemplate;
import co.braberen.platform.model.ComputeSourceTemplate;
import co.braberen.platform.model.Instance;

import java.util.List;

/**
 * API interface for managing {@link ComputeRequirement}s, their instances, and compute templates.
 */
public interface ComputeClient {

    /**
     * Add a new {@link ComputeRequirement}, which is then provisioned.
     */
    ComputeRequirement addComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Update a {@link ComputeRequirement} without reprovisioning it.
     */
    ComputeRequirement updateComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Update a {@link ComputeRequirement}, optionally reprovisioning it. The instances are not sent.
     */
    ComputeRequirement updateComputeRequirement(ComputeRequirement computeRequirement, boolean reprovision);

    /**
     * Get the latest state of a {@link ComputeRequirement}.
     */
    ComputeRequirement getComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Get a {@link ComputeRequirement} by id.
     */
    ComputeRequirement getComputeRequirement(String computeRequirementId);

    /**
     * Get a {@link ComputeRequirement} by namespace and name.
     */
    ComputeRequirement getComputeRequirement(String namespace, String computeRequirementName);

    /**
     * Stop all instances of a {@link ComputeRequirement}.
     */
    ComputeRequirement stopComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Stop all instances of a {@link ComputeRequirement}.
     */
    ComputeRequirement stopComputeRequirement(String computeRequirementId);

    /**
     * Start the stopped instances of a {@link ComputeRequirement}.
     */
    ComputeRequirement startComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Start the stopped instances of a {@link ComputeRequirement}.
     */
    ComputeRequirement startComputeRequirement(String computeRequirementId);

    /**
     * Terminate a {@link ComputeRequirement} and all its instances.
     */
    ComputeRequirement terminateComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Terminate a {@link ComputeRequirement} and all its instances.
     */
    ComputeRequirement terminateComputeRequirement(String computeRequirementId);

    /**
     * Reprovision a {@link ComputeRequirement}.
     */
    ComputeRequirement reprovisionComputeRequirement(ComputeRequirement computeRequirement);

    /**
     * Reprovision a {@link ComputeRequirement}.
     */
    ComputeRequirement reprovisionComputeRequirement(String computeRequirementId);

    /**
     * Stop instances of a {@link ComputeRequirement}.
     */
    void stopInstances(ComputeRequirement computeRequirement, List<Instance> instances);

    /**
     * Start instances of a {@link ComputeRequirement}.
     */
    void startInstances(ComputeRequirement computeRequirement, List<Instance> instances);

    /**
     * Terminate instances of a {@link ComputeRequirement}.
     */
    void terminateInstances(ComputeRequirement computeRequirement, List<Instance> instances);

    /**
     * Restart instances of a {@link ComputeRequirement}.
     */
    void restartInstances(ComputeRequirement computeRequirement, List<Instance> instances);

    /**
     * Remove instances from a {@link ComputeRequirement}, without replacing them.
     */
    void deprovisionInstances(ComputeRequirement computeRequirement, List<Instance> instances);

    /**
     * Whether a {@link ComputeRequirement} is being updated.
     */
    boolean isComputeRequirementUpdating(ComputeRequirement computeRequirement);

    /**
     * Whether a {@link ComputeRequirement} is being updated.
     */
    boolean isComputeRequirementUpdating(String computeRequirementId);

    /**
     * Add a {@link SubscriptionEventListener} to receive updates of a {@link ComputeRequirement}.
     */
    void addComputeRequirementListener(ComputeRequirement computeRequirement,
                                       SubscriptionEventListener<ComputeRequirement> listener);

    /**
     * Add a {@link SubscriptionEventListener} to receive updates of a {@link ComputeRequirement}.
     */
    void addComputeRequirementListener(String computeRequirementId,
                                       SubscriptionEventListener<ComputeRequirement> listener);

    /**
     * Remove a {@link SubscriptionEventListener} from every requirement it listens to.
     */
    void removeComputeRequirementListener(SubscriptionEventListener<ComputeRequirement> listener);

    /**
     * Get a helper for waiting on states of a {@link ComputeRequirement}.
     */
    ComputeRequirementHelper getComputeRequirementHelper(ComputeRequirement computeRequirement);

    /**
     * Get a helper for waiting on states of a {@link ComputeRequirement}.
     */
    ComputeRequirementHelper getComputeRequirementHelper(String computeRequirementId);

    /**
     * Find all {@link ComputeRequirement}s.
     */
    List<ComputeRequirementSummary> findAllComputeRequirements();

    /**
     * Add a {@link ComputeSourceTemplate}.
     */
    ComputeSourceTemplate addComputeSourceTemplate(ComputeSourceTemplate computeSourceTemplate);

    /**
     * Update a {@link ComputeSourceTemplate}, identified by its id.
     */
    ComputeSourceTemplate updateComputeSourceTemplate(ComputeSourceTemplate computeSourceTemplate);

    /**
     * Delete a {@link ComputeSourceTemplate}.
     */
    void deleteComputeSourceTemplate(ComputeSourceTemplate computeSourceTemplate);

    /**
     * Delete a {@link ComputeSourceTemplate} by id.
     */
    void deleteComputeSourceTemplate(String computeSourceTemplateId);

    /**
     * Get a {@link ComputeSourceTemplate} by id.
     */
    ComputeSourceTemplate getComputeSourceTemplate(String computeSourceTemplateId);

    /**
     * Find all {@link ComputeSourceTemplate}s.
     */
    List<ComputeSourceTemplateSummary> findAllComputeSourceTemplates();

    /**
     * Add a {@link ComputeRequirementTemplate}.
     */
    ComputeRequirementTemplate addComputeRequirementTemplate(ComputeRequirementTemplate computeRequirementTemplate);

    /**
     * Update a {@link ComputeRequirementTemplate}, identified by its id.
     */
    ComputeRequirementTemplate updateComputeRequirementTemplate(ComputeRequirementTemplate computeRequirementTemplate);

    /**
     * Delete a {@link ComputeRequirementTemplate}.
     */
    void deleteComputeRequirementTemplate(ComputeRequirementTemplate computeRequirementTemplate);

    /**
     * Delete a {@link ComputeRequirementTemplate} by id.
     */
    void deleteComputeRequirementTemplate(String computeRequirementTemplateId);

    /**
     * Get a {@link ComputeRequirementTemplate} by id.
     */
    ComputeRequirementTemplate getComputeRequirementTemplate(String computeRequirementTemplateId);

    /**
     * Find all {@link ComputeRequirementTemplate}s.
     */
    List<ComputeRequirementTemplateSummary> findAllComputeRequirementTemplates();

    /**
     * Provision a new {@link ComputeRequirement} from a template usage.
     */
    ComputeRequirement provisionComputeRequirementTemplate(ComputeRequirementTemplateUsage computeRequirementTemplateUsage);

    /**
     * Test a template usage, without provisioning anything.
     */
    ComputeRequirementTemplateTestResult testComputeRequirementTemplate(ComputeRequirementTemplateUsage computeRequirementTemplateUsage);

    /**
     * Get the report on the best compute sources for a provisioned {@link ComputeRequirement}.
     */
    BestComputeSourceReport getBestComputeSourceReportByComputeRequirement(String provisionedComputeRequirementId);
}
