package co.braberen.platform.interaction.scheduler;

import java.io.Serializable;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Provides details of the registration of a Node, including the confirmations of its Workers.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
public class NodeConfirmation implements Serializable {

    /**
     * Fixed so Java serialization does not derive a version from the class shape. A mismatch makes
     * deserializing streams written by the other side fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the Node ID.
     */
    String nodeId;

    /**
     * Returns the Node's agent key.
     */
    String agentKey;

    /**
     * Returns the heartbeat interval to be used by the Node.
     */
    int heartbeatInterval;

    /**
     * Returns the Account ID for the Account to which the Node has registered.
     */
    String accountId;

    /**
     * Returns the confirmations for the registration of the Workers.
     */
    List<WorkerConfirmation> workerConfirmations;

}
