package co.braberen.platform.clients.compute.listeners;

import co.braberen.platform.clients.serversentevents.TrackingSubscriptionEventListener;
import co.braberen.platform.model.ComputeRequirement;
import co.braberen.platform.model.ComputeSource;
import co.braberen.platform.model.ComputeSourceStatus;
import co.braberen.util.Collectors;
import co.braberen.util.StreamUtils;

import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>Listener for errors raised by compute sources (such as AWS, Azure, etc.) on the compute
 * requirement. The event data (to the {@link #computeSourceError(EventData)} method) includes the
 * compute requirement itself together with the specific Compute Source that has raised the error</p>
 */
public abstract class ComputeRequirementSourceErrorEventListener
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
        private final ComputeSource computeComputeSource;
        private final String errorMessage;
    }

    protected abstract void computeSourceError(
            EventData eventData);

    @Override
    protected final void trackingInitialised(
            ComputeRequirement latest) {

        // Fires once per source already in ERRORED status at the first snapshot, so a single
        // update can produce several callbacks.
        StreamUtils.streamOfNullable(latest.getProvisionStrategy().getSources())
                .filter(it -> it.getStatus() == ComputeSourceStatus.ERRORED)
                .forEach(it -> computeSourceError(new EventData(latest, it, it.getStatusMessage())));
    }

    @Override
    protected final void changed(
            ComputeRequirement previous,
            ComputeRequirement latest) {

        // Maps each previously errored source id to its status message.
        Map<String, String> previousSources = StreamUtils.streamOfNullable(previous.getProvisionStrategy().getSources())
                .filter(it -> it.getStatus() == ComputeSourceStatus.ERRORED)
                .collect(Collectors.toMapWithNulls(ComputeSource::getId, ComputeSource::getStatusMessage));

        // Uses the same ERRORED filter as trackingInitialised, but the next filter compares each
        // source against its previous error before reporting it.
        StreamUtils.streamOfNullable(latest.getProvisionStrategy().getSources())
                .filter(it -> it.getStatus() == ComputeSourceStatus.ERRORED)

                // Only include new errors, or existing errors with a different status message
                .filter(it -> !previousSources.containsKey(it.getId())
                        || !Objects.equals(previousSources.get(it.getId()), it.getStatusMessage()))

                .forEach(it -> computeSourceError(new EventData(latest, it, it.getStatusMessage())));
    }
}
