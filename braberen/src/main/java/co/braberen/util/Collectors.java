package co.braberen.util;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Utility methods for collections
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class Collectors {

    /**
     * A {@link Collector} that finds the intersection of a stream of {@link Set}s
     */
    public static <T> Collector<Set<? extends T>, IntersectionAccumulator<T>, Set<T>> toIntersection() {
        // An empty stream yields an empty set. Otherwise the first set seeds the result and each
        // later set narrows it.
        return Collector.of(
                IntersectionAccumulator::new,
                IntersectionAccumulator::accumulate,
                IntersectionAccumulator::combine,
                IntersectionAccumulator::finish
        );
    }

    /**
     * A {@link Collector} that finds the union of a stream of {@link Set}s
     */
    public static <T> Collector<Set<? extends T>, UnionAccumulator<T>, Set<T>> toUnion() {
        // An empty stream yields an empty set. Duplicates across sets collapse by equals/hashCode.
        return Collector.of(
                UnionAccumulator::new,
                UnionAccumulator::accumulate,
                UnionAccumulator::combine,
                UnionAccumulator::finish
        );
    }

    /**
     * Convert a stream into a map, supporting null keys
     * <p>
     * Uses reference equality to identify null keys and null values.
     *
     * @param keyMapper   a mapping function to produce keys
     * @param valueMapper a mapping function to produce values
     * @param <T>         the type of stream element
     * @param <K>         the output type of the key mapping function
     * @param <U>         the output type of the value mapping function
     * @return a {@code Collector} which collects elements to a {@code Map},
     * which may contain null keys and/or null values
     */
    public static <T, K, U> Collector<T, ?, Map<K, U>> toMapWithNulls(
            final Function<? super T, ? extends K> keyMapper,
            final Function<? super T, ? extends U> valueMapper
    ) {
        // Fresh objects stand in for null, because toMap rejects null values. They are compared by
        // identity, so no mapper output can collide with them.
        final K noKey = (K) new Object();
        final U noVal = (U) new Object();
        return java.util.stream.Collectors.collectingAndThen(
                java.util.stream.Collectors.toMap(
                        keyMapper.andThen(key -> key == null ? noKey : key),
                        valueMapper.andThen(val -> val == null ? noVal : val)
                ),
                map -> {
                    // Swap the sentinel key back to a real null key after collection.
                    if (map.containsKey(noKey)) {
                        map.put(null, map.remove(noKey));
                    }
                    // Matched by reference, so a value that merely equals noVal is left alone.
                    map.replaceAll((key, value) -> value == noVal ? null : value);
                    return map;
                }
        );
    }

    /**
     * Like {@link java.util.stream.Collectors#counting()} but returns an {@link Integer}
     */
    public static <T> Collector<T, ?, Integer> countingInt() {
        // Each element counts as 1, so an empty stream gives 0. The sum wraps past
        // Integer.MAX_VALUE instead of failing.
        return java.util.stream.Collectors.reducing(0, e -> 1, Integer::sum);
    }
}
