/*
 * Walks the items of a paged collection one at a time, asking the loader for each slice only when
 * it is needed. The constructor loads the first slice at once from a default-size first reference.
 * hasNext moves on to later slices once the current one is used up, and next reads the item at the
 * cursor in the current slice. An instance keeps mutable, unsynchronized position state.
 */
package co.braberen.platform.interaction.pagination;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

public class SliceIterator<T> implements Iterator<T> {

    private final Function<SliceReference, Slice<T>> sliceLoader;
    private SliceReference nextSliceReference;
    private Slice<T> currentSlice;
    private int cursor;

    public SliceIterator(Function<SliceReference, Slice<T>> sliceLoader) {
        this.sliceLoader = sliceLoader;
        this.nextSliceReference = SliceReference.first();
        // Loading eagerly means that building the iterator already calls the loader, so any loader
        // failure surfaces from the constructor.
        loadSlice();
    }

    @Override
    public boolean hasNext() {
        if (currentSliceHasNext()) {
            return true;
        }
        // The following slice is loaded only after the current one has no items left; empty
        // slices that still name a next slice are passed over.
        while (hasNextSlice()) {
            loadSlice();
            if (currentSliceHasNext()) {
                return true;
            }
        }
        return false;
    }

    /**
     * next never loads a slice. Once a slice is used up, hasNext must be called before next, or it
     * throws even when later slices exist.
     */
    @Override
    public T next() {
        try {
            return currentSlice.getItems().get(cursor++);
        } catch (IndexOutOfBoundsException e) {
            throw new NoSuchElementException();
        }
    }

    private void loadSlice() {
        currentSlice = sliceLoader.apply(this.nextSliceReference);
        // Later references take only the id, so SliceReference.of gives them the default size of
        // 1000.
        String nextSliceId = currentSlice.getNextSliceId().orElse(null);
        if (nextSliceId == null) {
            this.nextSliceReference = null;
        } else {
            this.nextSliceReference = SliceReference.of(nextSliceId);
        }
        // Resets to the start of the newly loaded slice.
        this.cursor = 0;
    }

    private boolean currentSliceHasNext() {
        // With 3 items and a cursor of 3, this is false, so hasNext turns to the next slice.
        return this.currentSlice.getItems().size() > this.cursor;
    }

    private boolean hasNextSlice() {
        return this.currentSlice.getNextSliceId().isPresent();
    }

}
