package co.braberen.platform.agent.worker;

/**
 * Unchecked failure of a worker step, such as a file transfer or the task process.
 */
public class WorkerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WorkerException(String message) {
        super(message);
    }

    public WorkerException(String message, Throwable cause) {
        super(message, cause);
    }
}
