/*
 * Small adapters for functional interfaces: no-op lambdas, wrappers that turn consumers into
 * functions returning null, a null-to-zero double adapter, and helpers that run code while
 * gathering, capturing or rewrapping what it throws. Both batch helpers funnel through the
 * collection form of executeAll, so every element is attempted before one AggregateException
 * reports all failures.
 */
package co.braberen.util;

import co.braberen.AggregateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility methods for functions
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class FunctionUtils {

    public static <T> Consumer<T> discard() {
        return x -> {};
    }

    public static Runnable nullOp() {
        return () -> {};
    }

    public static <T> Function<T, Void> convertToVoidFunction(final @NonNull Consumer<T> consumer) {
        return t -> {
            consumer.accept(t);
            // Void has no instances, so null is the only value the returned function can give.
            return null;
        };
    }

    public static <T, U> BiFunction<T, U, Void> convertToVoidFunction(final @NonNull BiConsumer<T, U> consumer) {
        return (t, u) -> {
            consumer.accept(t, u);
            return null;
        };
    }

    public static <T> ToDoubleFunction<T> defaultToZero(final Function<T, Double> inner) {
        return t -> {
            final Double result = inner.apply(t);
            // A null result becomes 0.0; any other value is unboxed unchanged.
            return result == null ? 0.0d : result;
        };
    }

    public static <T, E extends Throwable> void executeAll(
            final Collection<T> actionElements,
            final ThrowingConsumer<T, E> action
    ) {
        final List<Throwable> exceptions = new ArrayList<>();
        // Runs elements in the collection's iteration order.
        for (final T element : actionElements) {
            try {
                action.accept(element);
            } catch (Throwable e) {
                exceptions.add(e);
            }
        }
        // An empty collection, or one where every action succeeds, returns normally.
        if (!exceptions.isEmpty()) {
            throw new AggregateException(exceptions);
        }
    }

    @SafeVarargs
    public static <E extends Throwable> void executeAll(final ThrowingRunnable<E>... runnables) {
        // A ThrowingRunnable fits ThrowingConsumer through the method reference, since run ignores
        // the element it is given.
        executeAll(Arrays.asList(runnables), ThrowingRunnable::run);
    }

    public static <E extends Exception> Optional<Exception> executeQuietly(ThrowingRunnable<E> runnable) {
        try {
            runnable.run();
            return Optional.empty();
        } catch (Exception ex) {
            return Optional.of(ex);
        }
    }

    /**
     * Wrap a piece of code that throws a checked exception, in order to
     * repackage the thrown exception as an unchecked exception
     */
    public static <E extends Throwable> void unchecked(final ThrowingRunnable<E> runnable) {
        try {
            runnable.run();
        }
        catch (Throwable ex) {
            // Checked and unchecked throwables alike are wrapped, so the caller always sees a
            // RuntimeException with the original as its cause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Wrap a piece of code that throws a checked exception, in order to
     * repackage the thrown exception as an unchecked exception
     */
    public static <T, E extends Throwable> T unchecked(final ThrowingSupplier<T, E> supplier) {
        try {
            return supplier.get();
        }
        catch (Throwable ex) {
            throw new RuntimeException(ex);
        }
    }
}
