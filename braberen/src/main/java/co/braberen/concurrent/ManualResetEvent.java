package co.braberen.concurrent;

/**
 * A gate that, once set, releases every waiting thread and stays open until it is reset.
 */
public class ManualResetEvent {

    private boolean open;

    public ManualResetEvent(final boolean initialState) {
        open = initialState;
    }

    /**
     * Opens the gate and wakes all waiting threads.
     */
    public synchronized void set() {
        open = true;
        notifyAll();
    }

    /**
     * Closes the gate.
     */
    public synchronized void reset() {
        open = false;
    }

    /**
     * Blocks while the gate is closed.
     */
    public synchronized void waitOne() throws InterruptedException {
        while (!open) {
            wait();
        }
    }

}
