package co.braberen.util;

import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;

/**
 * Utility methods for enum maps
 */
public class EnumMapUtils {

    /**
     * Create a new {@link Map} containing all values in the {@link Enum}, all
     * mapped to the given initial value
     *
     * @param enumClass    the enum class or enum sub-class
     * @param initialValue the value to assign to every enum entry
     * @param <E>          the enum type
     * @param <T>          the map value type
     */
    public static <E extends Enum<E>, T> Map<E, T> newEnumMap(final Class<E> enumClass, final T initialValue) {
        // toMap rejects a null initialValue with NullPointerException. No particular map type is
        // guaranteed, so the result need not be an EnumMap.
        return EnumSet.allOf(enumClass)
                .stream()
                .collect(java.util.stream.Collectors.toMap(Function.identity(), entry -> initialValue));
    }

    /**
     * Put the given value into the {@link Map} for every value in the {@link Enum} not already present
     *
     * @param enumMap   the map to be updated
     * @param enumClass the enum class or enum sub-class
     * @param value     the value to assign to every absent enum entry
     * @param <E>       the enum type
     * @param <T>       the map value type
     */
    public static <E extends Enum<E>, T> void putAllAbsent(
            final Map<E, T> enumMap,
            final Class<E> enumClass,
            final T value
    ) {
        // putIfAbsent also overwrites keys currently mapped to null. Entries with a non-null value
        // are kept.
        EnumSet.allOf(enumClass).forEach(enumValue -> enumMap.putIfAbsent(enumValue, value));
    }
}
