package co.braberen.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Utility class for manipulating commonly-used collection types. Some utility methods accept
 * a nullable reference for the supplied {@link Collection}.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class CollectionUtils {

  public static boolean isNullOrEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNullOrEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  /**
   * Provides an unmodifiable {@link Set} instance containing the specified elements.
   */
  @SafeVarargs
  public static <T extends Enum<T>> Set<T> unmodifiableEnumSetOf(T first, T... rest) {
    return Collections.unmodifiableSet(EnumSet.of(first, rest));
  }

  /**
   * Provides an unmodifiable {@link Set} instance containing <em>all</em> elements of the
   * specified enum class.
   */
  public static <T extends Enum<T>> Set<T> unmodifiableEnumSetOf(@NonNull Class<T> enumClass) {
    return Collections.unmodifiableSet(EnumSet.allOf(enumClass));
  }

  /**
   * Provides an unmodifiable {@link Set} instance containing the specified elements, using
   * the predicate to determine which elements belong in the set.
   */
  public static <T extends Enum<T>> Set<T> unmodifiableEnumSetOf(@NonNull Class<T> enumClass,
                                                                 @NonNull Predicate<T> selector) {
    Set<T> all = EnumSet.allOf(enumClass);
    all.removeIf(selector.negate());
    return Collections.unmodifiableSet(all);
  }

  /**
   * Converts a list of objects to another object type using a translation function. The order of
   * the converted items in the resulting list corresponds with the order of the input list.
   * 
   * @param <T> The object type of the elements of the input list.
   * @param <U> The object type of the elements of the output list.
   * @param list The input list to convert.
   * @param mappingFunction The translation function that will be applied to each element of the input
   *        list to provide a corresponding element in the output list.
   * @return A new list where the elements of the input list have been converted using the
   *         mapping function.
   */
  public static <T, U> List<U> convertList(@NonNull List<T> list, @NonNull Function<T, U> mappingFunction) {
    return list
      .stream()
      .map(mappingFunction)
      .collect(Collectors.toList());
  }

  /**
   * Converts a set of objects to another object type using a translation function.
   * 
   * @param <T> The object type of the elements of the input set.
   * @param <U> The object type of the elements of the output set.
   * @param set The input set to convert.
   * @param mappingFunction The translation function that will be applied to each element of the input
   *        set to provide a corresponding element in the output set.
   * @return A new set where the elements of the input set have been converted using the
   *         mapping function.
   */
  public static <T, U> Set<U> convertSet(@NonNull Set<T> set, @NonNull Function<T, U> mappingFunction) {
    return set
      .stream()
      .map(mappingFunction)
      .collect(Collectors.toSet());
  }

  /**
   * Converts a map of keys and objects to another object type, using a translation function
   * that acts upon the objects.
   * 
   * @param <K> The map key type.
   * @param <U> The object type of the elements of the input map.
   * @param <V> The object type of the elements of the output map.
   * @param map The input map to convert.
   * @param mappingFunction The translation function that will be applied to each object of the input
   *        map to provide the new value for the corresponding key in the output map.
   * @return A new map where the value elements of the input map have been converted using the
   *         mapping function.
   */
  public static <K, U, V> Map<K, V> convertMapValues(@NonNull Map<K, U> map, @NonNull Function<U, V> mappingFunction) {
    Map<K, V> convertedMap = new HashMap<>();
    map.forEach((k, u) -> convertedMap.put(k, mappingFunction.apply(u)));
    return convertedMap;
  }

  /**
   * Attempts to find a value in the specified map using a key. If no value could be found
   * for the key, an empty {@code Optional} is returned.
   */
  public static <K, V> Optional<V> findInMap(@NonNull Map<K, ? extends V> map, K key) {
    return Optional.ofNullable(map.get(key));
  }

  /**
   * Finds the first element of an array, if present. If the element is null, an empty
   * {@code Optional} is returned.
   */
  public static <T> Optional<T> findFirst(@NonNull T[] array) {
    return array.length > 0 ? Optional.ofNullable(array[0]) : Optional.empty();
  }

  /**
   * Finds the first element of an iterable, if present. If the element is null, an empty
   * {@code Optional} is returned.
   */
  public static <T> Optional<T> findFirst(@NonNull Iterable<T> iterable) {
    var iterator = iterable.iterator();
    return iterator.hasNext() ? Optional.ofNullable(iterator.next()) : Optional.empty();
  }

  /**
   * Finds the last element of a list. If the element is null, an empty
   * {@code Optional} is returned.
   */
  public static <T> Optional<T> findLast(@NonNull List<T> list) {
    return list.isEmpty() ? Optional.empty() : Optional.ofNullable(list.get(list.size() - 1));
  }

  /**
   * Finds the first element in a collection that satisfies the specified predicate, or
   * returns an empty {@code Optional} if no such element could be found or the collection is null.
   * <p>
   * The result is only deterministic for ordered collections, such as lists.
   * Order is non-deterministic for unordered collections, such as sets.
   * @param selector A predicate used to determine whether a collection element should be selected.
   * @param <T> The type of the collection's elements.
   * @return The first element found to satisfy the given predicate, or an empty {@code Optional}.
   * @implNote Beware of using this method with unordered collections, such as sets.
   */
  public static <T> Optional<T> findFirst(Collection<T> collection, @NonNull Predicate<T> selector) {
    return StreamUtils.streamOfNullable(collection).filter(selector).findFirst();
  }

  /**
   * Converts a {@link Set} that contains a single element into the object.
   * 
   * @param <T> The object type of the elements of the input set.
   * @param set The input set to convert.
   * @return The object that the set contains if it has a size of exactly 1.
   * @throws IllegalArgumentException if the specified set does not contain exactly 1 element.
   */
  public static <T> T singletonSetToObject(@NonNull Set<T> set) {
    if (set.size() != 1) {
      throw new IllegalArgumentException(
        String.format("Specified set is not a singleton set (contains %d elements)", set.size()));
    } else {
      return set.iterator().next();
    }
  }

  /**
   * Attempts to find a value in the specified map using a key. If the map was null,
   * or the value could not be found, an empty {@code Optional} is returned.
   */
  public static <K, V> Optional<V> findNullableMapValue(Map<K, V> map, K key) {
    return map == null ? Optional.empty() : Optional.ofNullable(map.get(key));
  }

  /**
   * Converts the specified collection to a {@link HashSet}. If the input is null,
   * an empty {@code Set} will be returned.
   */
  public static <T> Set<T> toSet(Collection<T> collection) {
    return
      isNullOrEmpty(collection) ? new HashSet<>() : new HashSet<>(collection);
  }

  /**
   * Splits a {@link List} into two new {@link List} instances based on whether or not
   * each member of the input list matches a predicate.
   * 
   * @param input The input list to split.
   * @param selector The predicate used to determine whether to place list members into
   *        the selected list. If it returns {@code true}, the list member will be placed
   *        into the selected list. If it returns {@code false}, the list member will be
   *        placed into the deselected list.
   * @param <T> The object type of the elements of the input list.
   * @return A {@link SplitResult} instance representing the result of the split.
   * @implNote The order of the input list is preserved.
   */
  public static <T> SplitResult<T> splitList(@NonNull List<T> input, @NonNull Predicate<T> selector) {
    List<T> selected = new ArrayList<>();
    List<T> deselected = new ArrayList<>();

    for (T item : input) {
      if (selector.test(item)) {
        selected.add(item);
      } else {
        deselected.add(item);
      }
    }

    return new SplitResult<>(selected, deselected);
  }

  /**
   * Represents the result of splitting a container of objects into two groups: one where the result
   * of evaluating membership using a predicate is {@code true}, and one where the result is
   * {@code false}.
   * 
   * @param <T> The object type of the elements of the input list.
   */
  @Data
  @RequiredArgsConstructor
  @NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
  public static final class SplitResult<T> {
    private final List<T> selected;
    private final List<T> deselected;
  }

}
