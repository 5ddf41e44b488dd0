package co.braberen.platform.model;

import java.io.Serializable;
import java.time.Instant;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The status of a registered Worker.
 *
 * @NoArgsConstructor (access = AccessLevel.PRIVATE) -- for Jackson
 */
@Data
@Builder(builderClassName = "Builder")
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class Worker implements Identified, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The unique Id of the Worker.
   */
  private String id;

  /**
   * The current worker status.
   */
  private WorkerStatus status;

  /**
   * The ids of the task groups the Worker retrieves tasks from.
   */
  private List<String> taskGroupIds;

  /**
   * The maximum number of simultaneous tasks the Worker will claim.
   */
  private int claimCount;

  /**
   * Whether the Worker is exclusive.
   */
  private boolean exclusive;

  /**
   * The id of the ongoing task, or null if the worker isn't currently working
   * on any task.
   */
  private String currentTaskId;

  /**
   * The time that the Worker registered with the Worker Pool.
   */
  private Instant registeredTime;
}
