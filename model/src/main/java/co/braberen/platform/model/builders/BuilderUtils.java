package co.braberen.platform.model.builders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Helpers for builder setters that store the String forms of values. Each returns a new
 * collection, so a collection shared with another instance (after toBuilder()) is not changed.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class BuilderUtils {

    /**
     * Appends the String form of one value.
     */
    public static List<String> addToStringList(List<String> list, Object value) {
        return addToStringList(list, Collections.singletonList(value));
    }

    /**
     * Appends the String forms of the values; a null collection leaves the list as it is.
     */
    public static List<String> addToStringList(List<String> list, Collection<?> values) {
        if (values == null) {
            return list;
        }
        List<String> result = list == null ? new ArrayList<>() : new ArrayList<>(list);
        values.forEach(value -> result.add(Objects.toString(value, null)));
        return result;
    }

    /**
     * Appends the String forms of the values; a null array leaves the list as it is.
     */
    public static List<String> addToStringList(List<String> list, Object... values) {
        return values == null ? list : addToStringList(list, Arrays.asList(values));
    }

    /**
     * Adds the String forms of the values; a null array leaves the set as it is.
     */
    public static Set<String> addToStringSet(Set<String> set, Object... values) {
        if (values == null) {
            return set;
        }
        Set<String> result = set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
        Arrays.stream(values).forEach(value -> result.add(Objects.toString(value, null)));
        return result;
    }

}
