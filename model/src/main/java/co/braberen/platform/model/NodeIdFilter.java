package co.braberen.platform.model;

/**
 * Selects the nodes of a worker pool that a {@link NodeAction} applies to.
 */
public enum NodeIdFilter {

    /**
     * Every node of the worker pool.
     */
    ALL,

    /**
     * The nodes whose IDs are listed in the request.
     */
    LIST,

    /**
     * The node that raised the node event (node event configuration only).
     */
    EVENT

}
