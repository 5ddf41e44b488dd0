package co.braberen.platform.model;

/**
 * Selects where outputs are collected from. PROCESS_OUTPUT depends on the worker creating the
 * process output file.
 */
public enum TaskOutputSource {

    /**
     * Outputs will be collected from the worker's "task namespace" - the sub-directory containing
     * the task's working directory
     */
    WORKER_DIRECTORY,

    /**
     * Outputs will be collected from the root directory of the worker's task
     * namespace, stripping any leading path
     */
    OTHER_DIRECTORY,

    /**
     * The outputs will be collected from the properties file created as a result of running
     * a work step as a process with {@link WorkerParameters#isCreateProcessOutputFile()} set
     * to true.
     */
    PROCESS_OUTPUT
}
