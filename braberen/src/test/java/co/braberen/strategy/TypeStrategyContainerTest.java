/*
 * Builds containers of namers keyed on the class of a Shape, with Washer extends Ring extends
 * Circle and an unrelated Square. It shows that lookup falls back to superclasses and prefers the
 * nearest one. For a class with no match, find returns empty and get throws
 * NoSuchElementException.
 */
package co.braberen.strategy;

import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class TypeStrategyContainerTest {

    interface Shape { }

    static class Circle implements Shape { }

    static class Ring extends Circle { }

    static class Square implements Shape { }

    static class Washer extends Ring { }

    interface Namer<T extends Shape> extends TypeStrategy<T> {
        String name();
    }

    static class CircleNamer implements Namer<Circle> {
        public String name() {
            return "circle";
        }
    }

    static class RingNamer implements Namer<Ring> {
        public String name() {
            return "ring";
        }
    }

    static class Namers extends TypeStrategyContainer<Shape, Namer<? extends Shape>> {
        Namers() {
            // Holds only the Circle namer.
            super(List.of(new CircleNamer()));
        }
    }

    @Test
    void findsTheStrategyOfTheKeysClassOrSuperclass() {
        Namers namers = new Namers();
        assertThat(namers.<Namer<?>>get(new Circle()).name()).isEqualTo("circle");
        // Ring has no namer in this container, so its superclass Circle's namer is used.
        assertThat(namers.<Namer<?>>get(new Ring()).name()).isEqualTo("circle");
        // Square shares only the Shape interface with the registered key, so nothing is found.
        assertThat(namers.find(new Square())).isEmpty();
        assertThatThrownBy(() -> namers.get(new Square())).isInstanceOf(NoSuchElementException.class);
    }

    @Test
    void theMostSpecificOfTheMatchingSuperclassesIsFound() {
        var namers = new TypeStrategyContainer<Shape, Namer<? extends Shape>>(
                List.of(new CircleNamer(), new RingNamer())) { };
        // Both Ring and Circle are superclasses of Washer, and the nearer one, Ring, wins.
        assertThat(namers.<Namer<?>>get(new Washer()).name()).isEqualTo("ring");
    }
}
