package co.braberen.platform.model;

/**
 * A node lifecycle event that can trigger node actions.
 */
public enum NodeEvent {

    /**
     * The node has registered with the scheduler.
     */
    NODE_REGISTERED

}
