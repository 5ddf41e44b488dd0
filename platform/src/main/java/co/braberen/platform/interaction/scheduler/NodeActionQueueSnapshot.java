package co.braberen.platform.interaction.scheduler;

import co.braberen.platform.model.NodeAction;
import co.braberen.platform.model.NodeActionQueueStatus;

import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * <p>API Model class representing a node action queue snapshot.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public class NodeActionQueueSnapshot {

    /**
     * The timestamp at which the queue status snapshot was taken
     */
    Instant timestamp;

    /**
     * The queue status
     */
    NodeActionQueueStatus status;

    /**
     * Left null by the forced no-args constructor, so readers must allow for a missing list.
     */
    List<NodeAction> waiting;

    List<NodeAction> executing;

    /**
     * Holds a single action rather than a list, unlike waiting and executing.
     */
    NodeAction failed;

}
