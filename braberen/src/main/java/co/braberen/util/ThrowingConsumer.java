package co.braberen.util;

/**
 * Like {@link java.util.function.Consumer}, but throws a declared exception
 */
public interface ThrowingConsumer<T, E extends Throwable> {
    /**
     * E lets lambdas that throw a checked exception fit without wrapping.
     */
    void accept(T value) throws E;
}
