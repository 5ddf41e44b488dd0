/*
 * Serves as the container for a stream collector that unions sets into one mutable set. A null
 * field stands for "no set seen yet".
 */
package co.braberen.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Collects the union of an input stream of {@link Set}s of type {@code T}
 */
@NoArgsConstructor(access = AccessLevel.PACKAGE)
class UnionAccumulator<T> {
    /**
     * Stays null until the first set or a non-empty partial result arrives.
     */
    private Set<T> union = null;

    void accumulate(final Set<? extends T> set) {
        if (this.union == null) {
            // Copies the first set so addAll never alters a caller's set. Example: {1,2} then
            // {2,3} gives {1,2,3}.
            this.union = new HashSet<>(set);
        }
        else {
            this.union.addAll(set);
        }
    }

    UnionAccumulator<T> combine(final UnionAccumulator<T> other) {
        if (other.union != null) {
            if (this.union == null) {
                // Takes the other's set by reference rather than copying it.
                this.union = other.union;
            }
            else {
                this.union.addAll(other.union);
            }
        }
        return this;
    }

    Set<T> finish() {
        // A stream with no sets yields an empty set.
        return this.union != null ? this.union : Collections.emptySet();
    }
}
