package co.braberen.platform.clients.compute.listeners;

import co.braberen.platform.clients.serversentevents.TrackingSubscriptionEventListener;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeRequirementStatus;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Listener (or watcher) for changes to the status of a compute requirement. The event data (to
 * the {@link #requirementStatusChanged(EventData)} method) includes the compute requirement itself
 * and the updated status.</p>
 */
public abstract class ComputeRequirementStatusChangedEventListener
        extends TrackingSubscriptionEventListener<ComputeRequirement> {

    /**
     * Lombok's force = true sets the final fields to null so that the private no-args constructor
     * compiles.
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
    public static final class EventData {
        private final ComputeRequirement computeRequirement;
        private final ComputeRequirementStatus latestStatus;
    }

    protected abstract void requirementStatusChanged(
            EventData eventData);

    @Override
    protected final void trackingInitialised(
            ComputeRequirement latest) {
        // Fires on the first snapshot even though no status transition has happened yet.
        requirementStatusChanged(new EventData(latest, latest.getStatus()));
    }

    @Override
    protected final void changed(
            ComputeRequirement previous,
            ComputeRequirement latest) {
        // Enum constants are singletons, so a reference comparison is enough. Updates that change
        // other fields but keep the same status produce no callback.
        if (previous.getStatus() != latest.getStatus())
            requirementStatusChanged(new EventData(latest, latest.getStatus()));
    }
}
