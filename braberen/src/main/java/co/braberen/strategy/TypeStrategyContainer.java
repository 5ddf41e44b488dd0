package co.braberen.strategy;

import co.braberen.util.CollectionUtils;
import co.braberen.util.ObjectUtils;
import co.braberen.util.StreamUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.TypeUtils;

/**
 * Enables a mapping of related {@link TypeStrategy} instances to be maintained, such that a
 * strategy can be identified based on a type check against an object. To do this, generic
 * typing is used to identify the class of interest on a "key" instance object.
 *
 * @param <K> The key type. Instances of {@link #find(Object)} and {@link #get(Object)}
 *        must derive from K.
 * @param <V> The strategy type. This class can act as a factory for V subtypes.
 */
public abstract class TypeStrategyContainer<
    K,
    V extends TypeStrategy<? extends K>
  > {

  /**
   * Strategies are associated with a particular class. The class of interest
   * is defined in the {@link TypeStrategy} subtype class that is built for
   * the particular strategy.
   */
  private final Map<Type, V> strategies;

  protected TypeStrategyContainer(List<V> strategies) {
    if (CollectionUtils.isNullOrEmpty(strategies)) {
      throw new IllegalArgumentException("Strategies must not be empty");
    }

    this.strategies = strategies
      .stream()
      .collect(Collectors.toMap(
        this::getTypeStrategyGenericType,
        Function.identity()));
  }

  /**
   * Finds the strategy that corresponds to the specified target instance's type. The
   * cast to the relevant strategy's type is returned. If no suitable strategy can be
   * found, an exception is thrown.
   * 
   * @throws IllegalStateException if more than one suitable
   *         strategy was identified, i.e. the value found is ambiguous. In particular, this
   *         can happen when a search is not able to select the most specific available
   *         strategy because multiple supertypes or interfaces match.
   * @throws NoSuchElementException if no strategy could be identified.
   */
  protected <T extends V> T get(@NonNull K key) {
    var strategy = this.<T>find(key);
    return strategy.orElseThrow(
      () -> new NoSuchElementException(
        String.format(
          "%s does not have a strategy defined for %s",
          this.getClass(),
          key.getClass())));
  }

  /**
   * Returns the strategy corresponding to the specified target instance's type. If no suitable
   * strategy can be identified, an empty {@code Optional} is returned.
   * 
   * @throws IllegalStateException if more than one suitable strategy was identified, i.e.
   *         the value found is ambiguous. In particular, this can happen when a search
   *         is not able to select the most specific available strategy because multiple
   *         supertypes or interfaces match.
   */
  protected <T extends V> Optional<T> find(@NonNull K key) {
    Class<?> keyClass = key.getClass();

    return CollectionUtils
      .<Type, V>findInMap(strategies, keyClass)
      .or(() -> search(keyClass))
      .map(strategy -> ObjectUtils.<T>uncheckedCast(strategy));
  }

  // Searches the key's superclasses and interfaces for a matching strategy. The most specific
  // match is returned, i.e. one whose type is a subtype of every other match's type; matches
  // that are not related that way are treated as ambiguous (duplicate strategy types already
  // failed when the strategy registry was built).
  private Optional<V> search(Class<?> keyClass) {
    List<Class<?>> matches =
      Stream
        .concat(
          StreamUtils.streamOfNullable(ClassUtils.getAllSuperclasses(keyClass)),
          StreamUtils.streamOfNullable(ClassUtils.getAllInterfaces(keyClass)))
        .filter(strategies::containsKey)
        .collect(Collectors.toList());
    List<V> results =
      matches
        .stream()
        .filter(type -> matches.stream().noneMatch(other -> other != type && type.isAssignableFrom(other)))
        .map(strategies::get)
        .collect(Collectors.toList());

    return switch (results.size()) {
      case 0 -> Optional.empty();
      case 1 -> Optional.of(results.get(0));
      default -> throw new IllegalStateException(
        "Ambiguous result, multiple strategies matched key superclasses or interfaces");
    };
  }

  /**
   * Returns the class of the generic type that a particular {@link TypeStrategy} subtype has been
   * defined to use; for a parameterised type such as {@code List<String>} that is its raw class,
   * which is what a key's runtime class is looked up by.
   */
  private Type getTypeStrategyGenericType(TypeStrategy<? extends K> typeStrategy) {
    return TypeUtils.getRawType(TypeUtils.getTypeArguments(typeStrategy.getClass(), TypeStrategy.class)
      .get(TypeStrategy.class.getTypeParameters()[0]), null);
  }

}
