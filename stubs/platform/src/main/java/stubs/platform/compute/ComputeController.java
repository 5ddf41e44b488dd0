/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform.compute;

import co.braberen.platform.interaction.compute.ComputeRequirementSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateSummary;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateTestResult;
import co.braberen.platform.interaction.compute.ComputeRequirementTemplateUsage;
import co.braberen.platform.interaction.compute.ComputeSourceTemplateSummary;
import co.braberen.platform.model.BestComputeSourceReport;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementStatus;
import co.braberen.platform.model.ComputeSourceTemplate;
import co.braberen.platform.model.InstanceStatus;

import java.util.List;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.http.MediaType;
import org.springframework.http.codec.ServerSentEvent;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import reactor.core.publisher.Flux;

/**
 * Stand-in for the platform's services: the compute API (requirements, instances, source and
 * requirement templates). It commands no machine.
 */
@RestController
@RequestMapping("/compute")
public class ComputeController {

    private final ComputeState compute;

    public ComputeController(ComputeState compute) {
        this.compute = compute;
    }

    @PostMapping("/requirements")
    public ComputeRequirement addRequirement(@RequestBody ComputeRequirement requirement) {
        return compute.addRequirement(requirement);
    }

    @PutMapping("/requirements")
    public ComputeRequirement updateRequirement(@RequestBody ComputeRequirement requirement,
                                                @RequestParam(defaultValue = "false") boolean reprovision) {
        return compute.updateRequirement(requirement, reprovision);
    }

    @GetMapping("/requirements")
    public List<ComputeRequirementSummary> findAllRequirements() {
        return compute.findAllRequirements();
    }

    @GetMapping("/requirements/{id}")
    public ComputeRequirement getRequirement(@PathVariable String id) {
        return compute.getRequirement(id);
    }

    @GetMapping("/namespaces/{namespace}/requirements/{name}")
    public ComputeRequirement getRequirement(@PathVariable String namespace, @PathVariable String name) {
        return compute.getRequirement(namespace, name);
    }

    @PutMapping("/requirements/{id}/transition/{status}")
    public ComputeRequirement transition(@PathVariable String id, @PathVariable ComputeRequirementStatus status) {
        return compute.transition(id, status);
    }

    @PutMapping("/requirements/{id}/instances/transition/{status}")
    public void transitionInstances(@PathVariable String id, @PathVariable InstanceStatus status,
                                    @RequestBody List<String> instanceIds) {
        compute.transitionInstances(id, status, instanceIds);
    }

    @PutMapping("/requirements/{id}/instances/deprovision")
    public void deprovisionInstances(@PathVariable String id, @RequestBody List<String> instanceIds) {
        compute.deprovisionInstances(id, instanceIds);
    }

    @GetMapping("/requirements/{id}/updating")
    public boolean isUpdating(@PathVariable String id) {
        return compute.isUpdating(id);
    }

    @GetMapping(path = "/requirements/{id}/updates", produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public Flux<ServerSentEvent<String>> requirementUpdates(@PathVariable String id) {
        return compute.requirementUpdates(id).map(json -> ServerSentEvent.builder(json).build());
    }

    @GetMapping("/requirements/{id}/bestComputeSourceReport")
    public BestComputeSourceReport bestComputeSourceReport(@PathVariable String id) {
        return compute.getBestComputeSourceReport(id);
    }

    @PostMapping("/sourceTemplates")
    public ComputeSourceTemplate addSourceTemplate(@RequestBody ComputeSourceTemplate template) {
        return compute.addSourceTemplate(template);
    }

    @PutMapping("/sourceTemplates")
    public ComputeSourceTemplate updateSourceTemplate(@RequestBody ComputeSourceTemplate template) {
        return compute.updateSourceTemplate(template);
    }

    @GetMapping("/sourceTemplates")
    public List<ComputeSourceTemplateSummary> findAllSourceTemplates() {
        return compute.findAllSourceTemplates();
    }

    @GetMapping("/sourceTemplates/{id}")
    public ComputeSourceTemplate getSourceTemplate(@PathVariable String id) {
        return compute.getSourceTemplate(id);
    }

    @DeleteMapping("/sourceTemplates/{id}")
    public void deleteSourceTemplate(@PathVariable String id) {
        compute.deleteSourceTemplate(id);
    }

    @PostMapping("/requirementTemplates")
    public ObjectNode addRequirementTemplate(@RequestBody ObjectNode template) {
        return compute.addRequirementTemplate(template);
    }

    @PutMapping("/requirementTemplates")
    public ObjectNode updateRequirementTemplate(@RequestBody ObjectNode template) {
        return compute.updateRequirementTemplate(template);
    }

    @GetMapping("/requirementTemplates")
    public List<ComputeRequirementTemplateSummary> findAllRequirementTemplates() {
        return compute.findAllRequirementTemplates();
    }

    @GetMapping("/requirementTemplates/{id}")
    public ObjectNode getRequirementTemplate(@PathVariable String id) {
        return compute.getRequirementTemplate(id);
    }

    @DeleteMapping("/requirementTemplates/{id}")
    public void deleteRequirementTemplate(@PathVariable String id) {
        compute.deleteRequirementTemplate(id);
    }

    @PostMapping("/requirementTemplates/provision")
    public ComputeRequirement provisionRequirementTemplate(@RequestBody ComputeRequirementTemplateUsage usage) {
        return compute.provisionRequirementTemplate(usage);
    }

    @PutMapping("/requirementTemplates/test")
    public ComputeRequirementTemplateTestResult testRequirementTemplate(
            @RequestBody ComputeRequirementTemplateUsage usage) {
        return compute.testRequirementTemplate(usage);
    }
}
