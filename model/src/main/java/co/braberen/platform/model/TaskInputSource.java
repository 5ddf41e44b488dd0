package co.braberen.platform.model;

/**
 * Selects where inputs are read from. Only OTHER_NAMESPACE reads TaskInput's namespace field as
 * the source.
 */
public enum TaskInputSource {

    /**
     * Inputs will be downloaded into the worker's "task namespace" - generally
     * equivalent to the task ID
     */
    TASK_NAMESPACE,

    /**
     * The {@link TaskInput#namespace} parameter will be the source of the
     * inputs on the Task Manager.
     *
     * <p>All inputs will be downloaded into the root directory of the worker's
     * task namespace.
     *
     * <p>Paths will be removed from the file names to prevent directories being
     * created outside of the task namespace.
     */
    OTHER_NAMESPACE
}
