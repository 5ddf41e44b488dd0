package co.braberen.util;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * Utility methods for working with exceptions
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ExceptionUtils {

    /**
     * Unwrap a throwable passed, looking for an instance of a particular exception class
     *
     * @param throwable the {@link Throwable} to be unwrapped
     * @param clazz     the class of {@link Exception} that is being unwrapped
     * @return an {@link Optional} containing the desired {@link Exception}, or empty
     */
    public static <E extends Throwable> Optional<E> unwrapUntil(
            final @NonNull Throwable throwable,
            final @NonNull Class<E> clazz
    ) {
        // Starts with throwable itself, so it matches if it is already of type clazz. Walks the
        // cause chain until a null cause.
        return Stream.iterate(throwable, Objects::nonNull, ExceptionUtils::getDifferentCause)
                .filter(clazz::isInstance)
                .map(clazz::cast)
                .findFirst();
    }

    /**
     * Returns null when a throwable is its own cause. This ends the stream instead of repeating
     * the same element forever.
     */
    private static Throwable getDifferentCause(final Throwable throwable) {
        final Throwable cause = throwable.getCause();
        return (throwable != cause) ? cause : null;
    }
}
