package co.braberen.platform.clients.serversentevents;

import java.util.function.BooleanSupplier;

/**
 * Runs actions one at a time, each only if the condition holds at that moment.
 */
public class SynchronizedPredicatedRunner {

    private final BooleanSupplier condition;

    public SynchronizedPredicatedRunner(BooleanSupplier condition) {
        this.condition = condition;
    }

    public synchronized void run(Runnable action) {
        if (condition.getAsBoolean()) {
            action.run();
        }
    }

}
