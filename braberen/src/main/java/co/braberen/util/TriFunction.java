package co.braberen.util;

import java.util.function.Function;

import lombok.NonNull;

/**
 * Convenience interface for a function that takes three arguments
 */
@FunctionalInterface
public interface TriFunction<T, U, V, R> {
    R apply(final T t, final U u, final V v);

    default <W> TriFunction<T, U, V, W> andThen(final @NonNull Function<? super R, ? extends W> after) {
        // after receives this function's result. Any exception from either function propagates to
        // the caller.
        return (t, u, v) -> after.apply(apply(t, u, v));
    }
}
