package co.braberen.strategy;

/**
 * {@link TypeStrategy} is a marker interface that can be used with {@link TypeStrategyContainer}
 * to provide a type-safe mechanism for selecting a strategy based on a given instance of an object.
 * <p>
 * Instances of this interface define the strategies that can be selected from the container. They
 * should have an appropriate method defined which carries out the core functionality of the
 * strategy.
 * 
 * @param <T> Specifies the class of interest; the class instance passed to
 *        {@link TypeStrategyContainer#get(Object)} will be inspected to determine whether this
 *        strategy can be used.
 */
public interface TypeStrategy<T> { }
