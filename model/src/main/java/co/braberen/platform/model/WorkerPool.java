package co.braberen.platform.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.time.Instant;

/**
 * <p>A WorkerPool is the interface between the platform and a group
 * of Worker nodes, providing the means to size a WorkerPool of nodes and
 * distribute Tasks to it.</p>
 *
 * @JsonTypeInfo(
 *   use = JsonTypeInfo.Id.CLASS,
 *   property = "type") -- Using Jackson polymorphic deserialization
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, property = "type")
public interface WorkerPool extends Identified, Named, Serializable {

  @Override
  String getId();

  @Override
  String getName();

  Instant getCreatedTime();

  /**
   * An enum representing the current state of the associated worker pool
   *
   * @return A {@link WorkerPoolStatus} value representing the current status
   * of this WorkerPool
   * @see #getStatusChangedTime()
   */
  WorkerPoolStatus getStatus();

  /**
   * The time that the WorkerPool last changed its WorkerPoolStatus
   *
   * @return the WorkerPool status change time
   */
  Instant getStatusChangedTime();

  /**
   * The number of nodes the WorkerPool expects to have
   *
   * @return the number of expected nodes
   */
  int getExpectedNodeCount();

  /**
   * @return flag to indicate whether the WorkerPool is still waiting to
   * provision or deprovision nodes
   */
  boolean isAwaitingNodes();

  /**
   * Returns the summary worker details for the worker pool
   *
   * @return A 'summary' instance of {@link WorkerSummary}
   */
  WorkerSummary getWorkerSummary();

  /**
   * Returns the summary node details for the worker pool
   *
   * @return A 'summary' instance of {@link NodeSummary}
   */
  NodeSummary getNodeSummary();

  WorkerPoolProperties getProperties();

}
