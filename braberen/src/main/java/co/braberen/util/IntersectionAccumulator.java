/*
 * Serves as the container for a stream collector that intersects sets, keeping the running result
 * in one mutable set. A null field stands for "no set seen yet", which differs from an empty
 * intersection.
 */
package co.braberen.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Collector that collects the intersections of an input stream of {@link Set}s of type {@code T}
 */
@NoArgsConstructor(access = AccessLevel.PACKAGE)
class IntersectionAccumulator<T>{
    /**
     * Starting with an empty set instead would make every intersection empty.
     */
    private Set<T> intersection = null;

    void accumulate(final Set<? extends T> set) {
        if (this.intersection == null) {
            // Copies the first set so that retainAll never alters a caller's set. Example: {1,2,3}
            // then {2,3,4} leaves {2,3}.
            this.intersection = new HashSet<>(set);
        }
        else {
            this.intersection.retainAll(set);
        }
    }

    IntersectionAccumulator<T> combine(final IntersectionAccumulator<T> other) {
        if (other.intersection != null) {
            if (this.intersection == null) {
                // Takes the other's set by reference rather than copying it.
                this.intersection = other.intersection;
            }
            else {
                this.intersection.retainAll(other.intersection);
            }
        }
        return this;
    }

    Set<T> finish() {
        // A stream with no sets yields an empty set.
        return this.intersection != null ? this.intersection : Collections.emptySet();
    }
}
