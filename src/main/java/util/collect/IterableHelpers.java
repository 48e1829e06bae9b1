package util.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Iterable, list and collection helpers behind CollectionUtils.
 */
public class IterableHelpers {
    IterableHelpers() {
    }

    /** A new list with the elements in iteration order. */
    static <T> List<T> listFrom(Iterable<? extends T> iterable) {
        List<T> list = new ArrayList<>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }

    /** A new set with the elements in first-seen order; duplicates are dropped. */
    static <T> Set<T> setFrom(Iterable<? extends T> iterable) {
        // LinkedHashSet keeps the first occurrence's position; a later duplicate is ignored.
        Set<T> set = new LinkedHashSet<>();
        for (T t : iterable) {
            set.add(t);
        }
        return set;
    }

    static final class IterableSizes {
        private IterableSizes() {
        }

        /** The size of a Collection, else def (other iterables are not walked). */
        static int sizeOrDefault(Iterable<?> iterable, int def) {
            // Does not iterate. A lazy iterable is never consumed here.
            return iterable instanceof Collection ? ((Collection<?>) iterable).size() : def;
        }
    }

    static final class ListHelpers {
        private ListHelpers() {
        }

        static <T> List<T> copyOf(List<? extends T> list) {
            // An independent copy; later changes to list do not show here.
            return new ArrayList<>(list);
        }

        /** A fixed-size list backed by elements. */
        @SafeVarargs
        static <T> List<T> listOf(T... elements) {
            // Writes through to the elements array. add and remove throw
            // UnsupportedOperationException.
            return Arrays.asList(elements);
        }

        /**
         * Always throws; callers use it when the list is empty.
         */
        static void fail() {
            throw new NoSuchElementException("List is empty.");
        }
    }

    static final class CollectionHelpers {
        private CollectionHelpers() {
        }

        /** Returns true if the collection changed. */
        static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
            if (elements instanceof Collection) {
                // Bulk path; the result is whatever the target collection's addAll reports.
                return collection.addAll((Collection<? extends T>) elements);
            }
            boolean changed = false;
            for (T t : elements) {
                // add returns false for a duplicate in a set, so changed is true only when at
                // least one element went in.
                if (collection.add(t)) {
                    changed = true;
                }
            }
            return changed;
        }
    }
}
