package co.braberen.platform.interaction.scheduler;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Value;

/**
 * Provides the Worker ID for one registered Worker, and the details of its first instruction.
 */
@Value
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
public class WorkerConfirmation implements Serializable {

    /**
     * Deserializing this also reads the nested WorkerInstruction. That class's own
     * serialVersionUID must match too for the stream to load.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Returns the Worker ID.
     */
    String workerId;

    /**
     * Returns the first worker instruction.
     */
    WorkerInstruction firstInstruction;

}
