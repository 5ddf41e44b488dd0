package co.braberen.platform.interaction.pagination;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class PaginationUtils {

    /**
     * Return a stream of values from a collection that is paged via slices. The slices
     * are loaded lazily as the stream is traversed.
     * <p>
     * The collection is loaded in slices by calling the specified {@code sliceLoader}
     * and supplying it with a {@link SliceReference}, which provides details of the
     * slice to load and its desired size. If traversing the stream involves fetching
     * multiple slices, the {@code sliceLoader} will be called repeatedly, using the
     * value from {@link Slice#getNextSliceId()} to refer to the next slice to be loaded.
     *
     * @param sliceLoader a function that is used to load the next collection slice
     */
    public static <T> Stream<T> stream(
        Function<SliceReference, Slice<T>> sliceLoader
    ) {
        // Building the iterator calls sliceLoader once for the first slice right away, so that
        // first load happens when stream() is called rather than on traversal.
        SliceIterator<T> iterator = new SliceIterator<>(sliceLoader);
        // No characteristics are reported, so the stream has no known size and is not marked as
        // ordered.
        Spliterator<T> spliterator = Spliterators
            .spliteratorUnknownSize(iterator, 0);
        // Kept sequential because the iterator holds a mutable cursor and loads slices one after
        // another.
        return StreamSupport.stream(spliterator, false);
    }

}
