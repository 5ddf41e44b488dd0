/*
 * Reports compute requirement instances to a subclass's instancesChanged callback as tracked
 * updates arrive. On the first tracked value every instance is reported, even if the list is
 * empty. On each later change only the instances in the latest list that are not equal to any in
 * the previous list are reported, and the callback is skipped when there are none. Instances that
 * disappear between updates are never reported.
 */
package co.braberen.platform.clients.compute.listeners;

import co.braberen.platform.clients.serversentevents.TrackingSubscriptionEventListener;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.Instance;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Listener for changes to compute requirement instances. The event data (to the
 * {@link #instancesChanged(EventData)} method) includes the compute requirement itself and the
 * instances that are new or changed since the previous update.</p>
 */
public abstract class ComputeRequirementInstancesChangedEventListener
        extends TrackingSubscriptionEventListener<ComputeRequirement> {

    /**
     * Lombok supplies getters, equals, hashCode and toString; the forced private no-arg
     * constructor leaves both final fields null and cannot be called from outside the class.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
    public static final class EventData {
        private final ComputeRequirement computeRequirement;
        private final List<Instance> changedInstances;
    }

    protected abstract void instancesChanged(
            EventData eventData);

    @Override
    protected final void trackingInitialised(
            ComputeRequirement latest) {
        // No emptiness check here, so the callback fires even when the first update has no
        // instances.
        instancesChanged(new EventData(latest, latest.getInstances()));
    }

    @Override
    protected final void changed(
            ComputeRequirement previous,
            ComputeRequirement latest) {

        // Matching uses Instance equality: previous [a, b] and latest [a, b, c] give [c], while
        // previous [a, b] and latest [a] give an empty list.
        List<Instance> changedInstances = latest
                .getInstances()
                .stream()
                .filter(Predicate.not(previous.getInstances()::contains))
                .collect(Collectors.toList());

        // An empty result means nothing new, so the subclass is not called.
        if (!changedInstances.isEmpty())
            instancesChanged(new EventData(latest, changedInstances));
    }
}
