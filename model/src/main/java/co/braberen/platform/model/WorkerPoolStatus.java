package co.braberen.platform.model;

import lombok.Getter;

public enum WorkerPoolStatus {

  /**
   * WorkerPool status 'pending' (WorkerPool provisioning has been requested)
   */
  PENDING(false, false),
  /**
   * WorkerPool status 'configuring' (WorkerPool provisioning has started)
   */
  CONFIGURING(false, false),

  /**
   * WorkerPool status 'empty' (no Worker processes are currently running)
   */
  EMPTY(true, false),
  /**
   * WorkerPool status 'idle'
   */
  IDLE(true, false),
  /**
   * WorkerPool status 'running'
   */
  RUNNING(true, false),

  /**
   * WorkerPool status 'shutdown'
   */
  SHUTDOWN(false, true),
  /**
   * WorkerPool status 'terminated'
   */
  TERMINATED(false, true);

  /**
   * Whether this status represents an 'available' WorkerPool state
   */
  @Getter
  private final boolean available;

  /**
   * Whether this status represents a 'finished' WorkerPool state
   */
  @Getter
  private final boolean finished;

  WorkerPoolStatus(boolean available, boolean finished) {
    this.available = available;
    this.finished = finished;
  }
}
