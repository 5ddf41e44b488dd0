package co.braberen.util;

import java.util.Collection;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Utility methods for working with streams
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class StreamUtils {

    /**
     * Streams the given collection, or nothing when it is null.
     */
    public static <T> Stream<T> streamOfNullable(final Collection<T> collection) {
        return collection == null ? Stream.empty() : collection.stream();
    }

}
