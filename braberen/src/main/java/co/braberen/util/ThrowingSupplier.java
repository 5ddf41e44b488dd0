package co.braberen.util;

/**
 * Like {@link java.util.function.Supplier}, but throws a declared exception
 */
public interface ThrowingSupplier<T, E extends Throwable> {
    /**
     * E lets lambdas that throw a checked exception fit without wrapping.
     */
    T get() throws E;
}
