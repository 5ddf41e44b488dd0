package co.braberen.platform.model;

import lombok.Getter;
import lombok.NonNull;

/**
 * An enum representing the different states of a registered
 * {@link Worker}
 */
public enum WorkerStatus {
  DOING_TASK(true, true),

  SLEEPING(true, true),

  LATE(true, false),

  LOST(false, false),

  FOUND(true, true),

  SHUTDOWN(false, false);

  /**
   * Whether this status represents an 'active' status.
   */
  @Getter
  private final boolean active;

  /**
   * Whether this status represents a 'healthy' (or not) status
   */
  @Getter
  private final boolean healthy;

  WorkerStatus(boolean active, boolean healthy) {
    this.active = active;
    this.healthy = healthy;
  }

  /**
   * Returns the Worker status equivalent to a specified WorkerAction,
   *
   * @param action the <code>WorkerAction</code> to query
   * @return a <code>WorkerStatus</code> equivalent to the action's state
   */
  public static WorkerStatus fromAction(@NonNull WorkerAction action) {
    switch (action) {
      case DO_TASK:
        return DOING_TASK;
      case SLEEP:
        return SLEEPING;
      case SHUTDOWN:
        return SHUTDOWN;
      default:
        throw new IllegalArgumentException(String.format(
            "Unrecognised worker action: %s",
            action)
        );
    }
  }

}
