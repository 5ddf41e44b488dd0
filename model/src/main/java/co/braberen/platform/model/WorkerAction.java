package co.braberen.platform.model;

/**
 * The actions a Worker can be told to take
 */
public enum WorkerAction {

  /**
   * Worker should start processing a task
   */
  DO_TASK,

  /**
   * Worker should sleep for a while (and then ask for a task again)
   */
  SLEEP,

  /**
   * Worker should shut themselves down
   */
  SHUTDOWN

}
