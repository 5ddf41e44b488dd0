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
import co.braberen.platform.model.ComputeSource;
import co.braberen.platform.model.ComputeSourceStatus;
import co.braberen.platform.model.ComputeSourceTemplate;
import co.braberen.platform.model.Instance;
import co.braberen.platform.model.InstanceStatus;
import co.braberen.platform.model.SimulatorComputeSource;
import co.braberen.platform.model.SingleSourceProvisionStrategy;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ResponseStatusException;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;
import reactor.core.publisher.Sinks;

/**
 * Stand-in for the platform's services: compute requirements with their instance records, and
 * compute source and requirement templates, held in memory. It commands no machine: provisioning
 * makes instance records, and only simulated sources can be provisioned; any other source is
 * marked ERRORED. Provisioning and restarts finish after a short delay, during which the
 * requirement reports that it is updating.
 */
@Component
public class ComputeState {

    static final String NOT_PROVISIONABLE = "The stand-in provisions only simulated compute sources";

    private final Map<String, ComputeRequirement> requirements = new LinkedHashMap<>();
    private final Map<String, Instant> createdTimes = new HashMap<>();
    /**
     * The number of delayed operations (provisioning, restarts) still to finish, by requirement id.
     */
    private final Map<String, Integer> updating = new HashMap<>();
    private final Map<String, BestComputeSourceReport> reports = new HashMap<>();
    private final Map<String, ComputeSourceTemplate> sourceTemplates = new LinkedHashMap<>();
    private final Map<String, ObjectNode> requirementTemplates = new LinkedHashMap<>();
    private final Map<String, Sinks.Many<String>> requirementSinks = new ConcurrentHashMap<>();
    private final ObjectMapper objectMapper;
    private final Duration provisioningDelay;

    public ComputeState(ObjectMapper objectMapper,
                        @Value("${stubs.platform.compute.provisioning-millis:500}") long provisioningMillis) {
        this.objectMapper = objectMapper;
        this.provisioningDelay = Duration.ofMillis(provisioningMillis);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static ResponseStatusException notFound(String what, String id) {
        return new ResponseStatusException(HttpStatus.NOT_FOUND, what + " not found: " + id);
    }

    private static <T> List<T> nullToEmpty(List<T> list) {
        return list == null ? List.of() : list;
    }

    // ---------------------------------------------------------------------------------------------
    // Requirements

    public synchronized ComputeRequirement addRequirement(ComputeRequirement requirement) {
        requirement.setId(newId());
        requirement.setStatus(ComputeRequirementStatus.PENDING);
        requirement.setInstances(new ArrayList<>());
        sourcesOf(requirement).forEach(source -> {
            source.setId(source.getId() == null ? newId() : source.getId());
            source.setStatus(ComputeSourceStatus.NEW);
        });
        requirements.put(requirement.getId(), requirement);
        createdTimes.put(requirement.getId(), Instant.now());
        startProvisioning(requirement);
        return publish(requirement);
    }

    /**
     * Takes the names, tag and provision strategy from the body; the status and instances stay
     * the server's.
     */
    public synchronized ComputeRequirement updateRequirement(ComputeRequirement update, boolean reprovision) {
        ComputeRequirement requirement = requirement(update.getId());
        requirement.setName(update.getName());
        requirement.setNamespace(update.getNamespace());
        requirement.setTag(update.getTag());
        requirement.setProvisionStrategy(update.getProvisionStrategy());
        sourcesOf(requirement).stream().filter(source -> source.getId() == null).forEach(source -> {
            source.setId(newId());
            source.setStatus(ComputeSourceStatus.NEW);
        });
        return reprovision
                ? transition(requirement.getId(), ComputeRequirementStatus.PENDING)
                : publish(requirement);
    }

    public synchronized ComputeRequirement getRequirement(String id) {
        return copy(requirement(id));
    }

    public synchronized ComputeRequirement getRequirement(String namespace, String name) {
        return requirements.values().stream()
                .filter(r -> Objects.equals(r.getNamespace(), namespace) && Objects.equals(r.getName(), name))
                .findFirst()
                .map(this::copy)
                .orElseThrow(() -> notFound("Compute requirement", namespace + "/" + name));
    }

    public synchronized List<ComputeRequirementSummary> findAllRequirements() {
        return requirements.values().stream()
                .map(r -> ComputeRequirementSummary.builder()
                        .id(r.getId())
                        .namespace(r.getNamespace())
                        .name(r.getName())
                        .status(r.getStatus())
                        .createdTime(createdTimes.get(r.getId()))
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * STOPPED and RUNNING stop or start the instances; TERMINATED terminates every instance;
     * PENDING reprovisions. A terminated requirement takes no further transition.
     */
    public synchronized ComputeRequirement transition(String id, ComputeRequirementStatus next) {
        ComputeRequirement requirement = requirement(id);
        checkNotTerminated(requirement);
        switch (next) {
            case STOPPED:
                setInstanceStatus(requirement, InstanceStatus.RUNNING, InstanceStatus.STOPPED);
                setInstanceStatus(requirement, InstanceStatus.PENDING, InstanceStatus.STOPPED);
                break;
            case RUNNING:
                if (requirement.getStatus() == ComputeRequirementStatus.PENDING) {
                    throw new ResponseStatusException(HttpStatus.CONFLICT, "Compute requirement is still provisioning");
                }
                setInstanceStatus(requirement, InstanceStatus.STOPPED, InstanceStatus.RUNNING);
                break;
            case TERMINATED:
                nullToEmpty(requirement.getInstances()).forEach(i -> i.setStatus(InstanceStatus.TERMINATED));
                sourcesOf(requirement).forEach(source -> source.setStatus(ComputeSourceStatus.INACTIVE));
                break;
            default:
                startProvisioning(requirement);
        }
        requirement.setStatus(next);
        return publish(requirement);
    }

    /**
     * Restarting (PENDING) an instance finishes after the provisioning delay; the other
     * transitions apply at once.
     */
    public synchronized void transitionInstances(String id, InstanceStatus next, List<String> instanceIds) {
        ComputeRequirement requirement = requirement(id);
        checkNotTerminated(requirement);
        List<Instance> instances = instancesOf(requirement, instanceIds);
        instances.forEach(instance -> instance.setStatus(next));
        if (next == InstanceStatus.PENDING) {
            updating.merge(id, 1, Integer::sum);
            Mono.delay(provisioningDelay).subscribe(x -> finishRestart(id, instanceIds));
        }
        publish(requirement);
    }

    public synchronized void deprovisionInstances(String id, List<String> instanceIds) {
        ComputeRequirement requirement = requirement(id);
        requirement.getInstances().removeAll(instancesOf(requirement, instanceIds));
        publish(requirement);
    }

    public synchronized boolean isUpdating(String id) {
        requirement(id);
        return updating.containsKey(id);
    }

    public Flux<String> requirementUpdates(String id) {
        getRequirement(id);
        return sink(id).asFlux();
    }

    public synchronized BestComputeSourceReport getBestComputeSourceReport(String requirementId) {
        requirement(requirementId);
        BestComputeSourceReport report = reports.get(requirementId);
        if (report == null) {
            throw notFound("Best compute source report of compute requirement", requirementId);
        }
        return report;
    }

    private ComputeRequirement requirement(String id) {
        ComputeRequirement requirement = id == null ? null : requirements.get(id);
        if (requirement == null) {
            throw notFound("Compute requirement", id);
        }
        return requirement;
    }

    private static void checkNotTerminated(ComputeRequirement requirement) {
        if (requirement.getStatus() == ComputeRequirementStatus.TERMINATED) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "Compute requirement is terminated");
        }
    }

    private static List<ComputeSource> sourcesOf(ComputeRequirement requirement) {
        return requirement.getProvisionStrategy() == null
                ? List.of()
                : nullToEmpty(requirement.getProvisionStrategy().getSources());
    }

    private static List<Instance> instancesOf(ComputeRequirement requirement, Collection<String> instanceIds) {
        List<Instance> instances = requirement.getInstances().stream()
                .filter(instance -> instanceIds.contains(instance.getId()))
                .collect(Collectors.toList());
        if (instances.size() != new HashSet<>(instanceIds).size()) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST,
                    "Instances must be part of the compute requirement " + requirement.getId());
        }
        return instances;
    }

    private static void setInstanceStatus(ComputeRequirement requirement, InstanceStatus from, InstanceStatus to) {
        requirement.getInstances().stream()
                .filter(instance -> instance.getStatus() == from)
                .forEach(instance -> instance.setStatus(to));
    }

    private void startProvisioning(ComputeRequirement requirement) {
        String id = requirement.getId();
        updating.merge(id, 1, Integer::sum);
        Mono.delay(provisioningDelay).subscribe(x -> provision(id));
    }

    /**
     * Each simulated source provides instance records up to its limit; the instances kept from
     * before are started again. Any other source is ERRORED. With no simulated source the
     * requirement stays PENDING.
     */
    private synchronized void provision(String id) {
        ComputeRequirement requirement = requirements.get(id);
        updating.computeIfPresent(id, (k, n) -> n > 1 ? n - 1 : null);
        if (requirement == null || requirement.getStatus() != ComputeRequirementStatus.PENDING) {
            return;
        }
        List<Instance> instances = requirement.getInstances();
        instances.removeIf(instance -> instance.getStatus() == InstanceStatus.TERMINATED);
        instances.forEach(instance -> instance.setStatus(InstanceStatus.RUNNING));
        int target = 0;
        for (ComputeSource source : sourcesOf(requirement)) {
            boolean simulated = source instanceof SimulatorComputeSource;
            source.setStatus(simulated ? ComputeSourceStatus.ACTIVE : ComputeSourceStatus.ERRORED);
            source.setStatusMessage(simulated ? null : NOT_PROVISIONABLE);
            target += simulated ? source.getLimit() : 0;
        }
        while (instances.size() < target) {
            Instance instance = new Instance();
            instance.setId(newId());
            instance.setStatus(InstanceStatus.RUNNING);
            instance.setCreatedTime(Instant.now());
            instances.add(instance);
        }
        if (sourcesOf(requirement).stream().anyMatch(source -> source instanceof SimulatorComputeSource)) {
            requirement.setStatus(ComputeRequirementStatus.RUNNING);
        }
        publish(requirement);
    }

    private synchronized void finishRestart(String id, List<String> instanceIds) {
        ComputeRequirement requirement = requirements.get(id);
        updating.computeIfPresent(id, (k, n) -> n > 1 ? n - 1 : null);
        if (requirement == null) {
            return;
        }
        requirement.getInstances().stream()
                .filter(instance -> instanceIds.contains(instance.getId()))
                .filter(instance -> instance.getStatus() == InstanceStatus.PENDING)
                .forEach(instance -> instance.setStatus(InstanceStatus.RUNNING));
        publish(requirement);
    }

    private Sinks.Many<String> sink(String requirementId) {
        return requirementSinks.computeIfAbsent(requirementId, k -> Sinks.many().replay().latest());
    }

    /**
     * Sends the requirement's current state to its update stream, and returns a copy of it.
     */
    private ComputeRequirement publish(ComputeRequirement requirement) {
        String json = toJson(requirement);
        sink(requirement.getId()).emitNext(json, Sinks.EmitFailureHandler.FAIL_FAST);
        return fromJson(json, ComputeRequirement.class);
    }

    private ComputeRequirement copy(ComputeRequirement requirement) {
        return fromJson(toJson(requirement), ComputeRequirement.class);
    }

    private String toJson(Object value) {
        try {
            return objectMapper.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private <T> T fromJson(String json, Class<T> cls) {
        try {
            return objectMapper.readValue(json, cls);
        } catch (JsonProcessingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Source templates

    public synchronized ComputeSourceTemplate addSourceTemplate(ComputeSourceTemplate template) {
        template.setId(newId());
        if (template.getSource() != null && template.getSource().getId() == null) {
            template.getSource().setId(newId());
        }
        sourceTemplates.put(template.getId(), template);
        return template;
    }

    public synchronized ComputeSourceTemplate updateSourceTemplate(ComputeSourceTemplate template) {
        getSourceTemplate(template.getId());
        sourceTemplates.put(template.getId(), template);
        return template;
    }

    public synchronized ComputeSourceTemplate getSourceTemplate(String id) {
        ComputeSourceTemplate template = id == null ? null : sourceTemplates.get(id);
        if (template == null) {
            throw notFound("Compute source template", id);
        }
        return template;
    }

    public synchronized void deleteSourceTemplate(String id) {
        if (sourceTemplates.remove(id) == null) {
            throw notFound("Compute source template", id);
        }
    }

    public synchronized List<ComputeSourceTemplateSummary> findAllSourceTemplates() {
        return sourceTemplates.values().stream()
                .map(t -> ComputeSourceTemplateSummary.builder().id(t.getId()).name(t.getName()).build())
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------------------------------------
    // Requirement templates, kept as JSON so that any template class (named by "type") is kept

    public synchronized ObjectNode addRequirementTemplate(ObjectNode template) {
        if (!template.hasNonNull("type")) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "A compute requirement template needs a type");
        }
        template.put("id", newId());
        requirementTemplates.put(template.get("id").asText(), template);
        return template;
    }

    public synchronized ObjectNode updateRequirementTemplate(ObjectNode template) {
        String id = template.path("id").asText(null);
        getRequirementTemplate(id);
        requirementTemplates.put(id, template);
        return template;
    }

    public synchronized ObjectNode getRequirementTemplate(String id) {
        ObjectNode template = id == null ? null : requirementTemplates.get(id);
        if (template == null) {
            throw notFound("Compute requirement template", id);
        }
        return template;
    }

    public synchronized void deleteRequirementTemplate(String id) {
        if (requirementTemplates.remove(id) == null) {
            throw notFound("Compute requirement template", id);
        }
    }

    public synchronized List<ComputeRequirementTemplateSummary> findAllRequirementTemplates() {
        return requirementTemplates.values().stream()
                .map(t -> ComputeRequirementTemplateSummary.builder()
                        .id(t.path("id").asText(null))
                        .namespace(t.path("namespace").asText(null))
                        .name(t.path("name").asText(null))
                        .build())
                .collect(Collectors.toList());
    }

    public synchronized ComputeRequirement provisionRequirementTemplate(ComputeRequirementTemplateUsage usage) {
        ComputeRequirementTemplateTestResult result = testRequirementTemplate(usage);
        if (result.getReport().getSourcesSelected() == 0) {
            throw new ResponseStatusException(HttpStatus.CONFLICT, "No compute source template can be provisioned");
        }
        ComputeRequirement requirement = addRequirement(result.getComputeRequirement());
        result.getReport().setProvisionedRequirementId(requirement.getId());
        reports.put(requirement.getId(), result.getReport());
        return requirement;
    }

    /**
     * Considers every source template: the simulated ones are selected, in the order they were
     * added, and the first of them provides the requirement's single source, with the usage's
     * target instance count (1 when unset) as its limit.
     */
    public synchronized ComputeRequirementTemplateTestResult testRequirementTemplate(
            ComputeRequirementTemplateUsage usage) {
        JsonNode template = getRequirementTemplate(usage.getRequirementTemplateId());
        List<ComputeSourceTemplate> selected = sourceTemplates.values().stream()
                .filter(t -> t.getSource() instanceof SimulatorComputeSource)
                .collect(Collectors.toList());
        List<String> rejectedIds = sourceTemplates.values().stream()
                .filter(t -> !selected.contains(t))
                .map(ComputeSourceTemplate::getId)
                .collect(Collectors.toList());

        ComputeRequirement requirement = ComputeRequirement.builder()
                .namespace(usage.getRequirementNamespace() != null
                        ? usage.getRequirementNamespace() : template.path("namespace").asText(null))
                .name(usage.getRequirementName() != null
                        ? usage.getRequirementName() : template.path("name").asText(null))
                .tag(usage.getRequirementTag())
                .buildUnchecked();
        if (!selected.isEmpty()) {
            ComputeSource source = fromJson(toJson(selected.get(0).getSource()), ComputeSource.class);
            source.setId(newId());
            source.setCreatedFromId(selected.get(0).getId());
            source.setLimit(usage.getTargetInstanceCount() == null ? 1 : usage.getTargetInstanceCount());
            requirement.setProvisionStrategy(SingleSourceProvisionStrategy.builder().source(source).buildUnchecked());
        }
        BestComputeSourceReport report = BestComputeSourceReport.builder()
                .createdTime(Instant.now())
                .requirementTemplateId(usage.getRequirementTemplateId())
                .namespace(requirement.getNamespace())
                .selectedSourceTemplateIds(selected.stream().map(ComputeSourceTemplate::getId).collect(Collectors.toList()))
                .rejectedSourceTemplateIds(rejectedIds)
                .sourcesConsidered(sourceTemplates.size())
                .sourcesSelected(selected.size())
                .totalRanks(selected.size())
                .build();
        return ComputeRequirementTemplateTestResult.builder().computeRequirement(requirement).report(report).build();
    }
}
