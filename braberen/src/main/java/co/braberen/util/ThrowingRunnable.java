package co.braberen.util;

/**
 * Like {@link Runnable}, but throws a declared exception
 */
public interface ThrowingRunnable<E extends Throwable> {
    /**
     * E lets lambdas that throw a checked exception fit without wrapping.
     */
    void run() throws E;
}
