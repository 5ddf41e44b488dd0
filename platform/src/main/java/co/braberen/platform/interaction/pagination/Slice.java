package co.braberen.platform.interaction.pagination;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A slice of a collection together with the identifier of the next slice, if any.
 *
 * @param <T> The type of individual item in the collection slice.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE, force = true)
public final class Slice<T> {

    /**
     * In an instance made by the forced no-args constructor, items is null, because the empty-list
     * default is applied only in the two-argument constructor.
     */
    private final List<T> items;
    /**
     * A null value means there is no further slice.
     */
    private final String nextSliceId;

    private Slice(List<T> items, String nextSliceId) {
        // A null item list becomes empty so that size() and iteration over the items never meet
        // null.
        this.items = items == null ? Collections.emptyList() : items;
        this.nextSliceId = nextSliceId;
    }

    /**
     * Return an empty slice.
     */
    public static <T> Slice<T> empty() {
        return new Slice<>(Collections.emptyList(), null);
    }

    /**
     * Factory method for creating a slice instance.
     *
     * @param items the items in the slice
     * @param nextId the identifier for the next slice (null if none)
     */
    public static <T> Slice<T> of(List<T> items, String nextId) {
        return new Slice<>(items, nextId);
    }

    /**
     * Factory method for creating a slice instance with no subsequent slices.
     * @param items the items in the slice
     */
    public static <T> Slice<T> of(List<T> items) {
        return of(items, null);
    }

    /**
     * Return the size of the slice.
     */
    public int size() {
        return items.size();
    }

    /**
     * Return the next slice identifier (if any) as an {@link Optional}.
     */
    public Optional<String> getNextSliceId() {
        // The field stays nullable; callers see absence as an empty Optional.
        return Optional.ofNullable(nextSliceId);
    }
}
