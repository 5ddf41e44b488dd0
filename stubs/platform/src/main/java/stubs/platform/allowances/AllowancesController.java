// Stand-in for the platform's services (in memory), not the platform itself.
package stubs.platform.allowances;

import co.braberen.platform.interaction.usage.AllowanceExhaustedNotification;
import co.braberen.platform.model.Allowance;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeSource;
import co.braberen.platform.model.Instance;
import co.braberen.platform.model.RequirementsAllowance;
import co.braberen.platform.model.SourcesAllowance;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the platform's services: the usage service's allowances. A compute requirement
 * exhausts an allowance that is in effect and covers it when the hours its instances have spent
 * in the monitored statuses (all statuses if none are listed), counted from their creation or from
 * the allowance's start, reach the allowed hours plus the boost hours.
 */
@RestController
@RequestMapping("/allowances")
public class AllowancesController {

    private final Map<String, Allowance> allowances = new ConcurrentHashMap<>();

    @PostMapping
    public Allowance addAllowance(@RequestBody Allowance allowance) {
        allowance.setId(UUID.randomUUID().toString());
        allowances.put(allowance.getId(), allowance);
        return allowance;
    }

    @GetMapping
    public List<Allowance> findAllAllowances() {
        return new ArrayList<>(allowances.values());
    }

    @GetMapping("/{allowanceId}")
    public Allowance getAllowance(@PathVariable String allowanceId) {
        final Allowance allowance = allowances.get(allowanceId);
        if (allowance == null) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Allowance not found: " + allowanceId);
        }
        return allowance;
    }

    @DeleteMapping("/{allowanceId}")
    public void deleteAllowance(@PathVariable String allowanceId) {
        allowances.remove(getAllowance(allowanceId).getId());
    }

    @PostMapping("/{allowanceId}/boost/{boostHours}")
    public synchronized Allowance boostAllowance(@PathVariable String allowanceId, @PathVariable int boostHours) {
        final Allowance allowance = getAllowance(allowanceId);
        allowance.setBoostHours(Objects.requireNonNullElse(allowance.getBoostHours(), 0) + boostHours);
        return allowance;
    }

    @PutMapping("/requirement")
    public List<AllowanceExhaustedNotification> checkComputeRequirementExhaustion(
            @RequestBody ComputeRequirement requirement) {
        final Instant now = Instant.now();
        final List<AllowanceExhaustedNotification> exhausted = new ArrayList<>();
        for (Allowance allowance : allowances.values()) {
            final List<ComputeSource> sources = coveredSources(allowance, requirement);
            if (sources != null && inEffect(allowance, now) && usedHours(allowance, requirement, now)
                    >= allowance.getAllowedHours() + Objects.requireNonNullElse(allowance.getBoostHours(), 0)) {
                exhausted.add(AllowanceExhaustedNotification.builder()
                        .allowanceId(allowance.getId())
                        .allowanceDescription(allowance.getDescription())
                        .exhaustedSourceIds(sources.stream().map(ComputeSource::getId).collect(Collectors.toList()))
                        .build());
            }
        }
        return exhausted;
    }

    private static boolean inEffect(Allowance allowance, Instant now) {
        return (allowance.getEffectiveFrom() == null || !now.isBefore(allowance.getEffectiveFrom()))
                && (allowance.getEffectiveUntil() == null || now.isBefore(allowance.getEffectiveUntil()));
    }

    /**
     * Instances name no source, so every allowance that covers the requirement counts all its
     * instances.
     */
    private static double usedHours(Allowance allowance, ComputeRequirement requirement, Instant now) {
        final List<?> statuses = allowance.getMonitoredStatuses();
        return Objects.requireNonNullElse(requirement.getInstances(), List.<Instance>of()).stream()
                .filter(i -> i.getCreatedTime() != null)
                .filter(i -> statuses == null || statuses.isEmpty() || statuses.contains(i.getStatus()))
                .mapToDouble(i -> Duration.between(allowance.getEffectiveFrom() == null
                        || i.getCreatedTime().isAfter(allowance.getEffectiveFrom())
                        ? i.getCreatedTime() : allowance.getEffectiveFrom(), now).toSeconds() / 3600.0)
                .sum();
    }

    /**
     * The requirement's sources that the allowance covers, or null if it does not cover the
     * requirement. A requirement names no creator, so an allowance on a creator covers none.
     */
    private static List<ComputeSource> coveredSources(Allowance allowance, ComputeRequirement requirement) {
        final List<ComputeSource> sources = requirement.getProvisionStrategy() == null
                || requirement.getProvisionStrategy().getSources() == null
                ? List.of() : requirement.getProvisionStrategy().getSources();
        if (allowance instanceof RequirementsAllowance) {
            final RequirementsAllowance a = (RequirementsAllowance) allowance;
            final boolean covers = a.getRequirementCreatedById() == null && a.getRequirementCreatedFromId() == null
                    && (a.getNamespace() == null || a.getNamespace().equals(requirement.getNamespace()))
                    && (a.getTag() == null || a.getTag().equals(requirement.getTag()));
            return covers ? sources : null;
        }
        if (allowance instanceof SourcesAllowance) {
            final SourcesAllowance a = (SourcesAllowance) allowance;
            final Set<String> credentials = requirement.getProvisionStrategy() == null
                    || requirement.getProvisionStrategy().getCredentials() == null
                    ? Set.of() : requirement.getProvisionStrategy().getCredentials();
            final List<ComputeSource> covered = sources.stream()
                    .filter(s -> a.getProvider() == null || a.getProvider() == s.getProvider())
                    .filter(s -> a.getRegions() == null || a.getRegions().isEmpty() || a.getRegions().contains(s.getRegion()))
                    .filter(s -> a.getInstanceTypes() == null || a.getInstanceTypes().isEmpty()
                            || a.getInstanceTypes().contains(s.getInstanceType()))
                    .filter(s -> a.getSourceCreatedFromId() == null || a.getSourceCreatedFromId().equals(s.getCreatedFromId()))
                    .filter(s -> a.getCredentialName() == null || credentials.contains(a.getCredentialName()))
                    .collect(Collectors.toList());
            return covered.isEmpty() ? null : covered;
        }
        return sources;
    }
}
