package util.collect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Array helpers behind ArrayUtils.
 */
public class ArrayHelpers {
    ArrayHelpers() {
    }

    /** Throws NoSuchElementException for an empty array. */
    static char firstCharOf(char[] chars) {
        if (chars.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return chars[0];
    }

    /** Throws NoSuchElementException for an empty array. */
    static <T> T firstOf(T[] array) {
        if (array.length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        return array[0];
    }

    /** A new list in comparator order (stable); the array itself is not changed. */
    static <T> List<T> sortedListOf(T[] array, Comparator<? super T> comparator) {
        // Sorting works on a copy, so the caller's array keeps its order. Arrays.sort on objects
        // is stable: equal elements keep their relative order.
        T[] copy = Arrays.copyOf(array, array.length);
        Arrays.sort(copy, comparator);
        // Arrays.asList is fixed-size. Wrapping it in an ArrayList lets the caller add and remove.
        return new ArrayList<>(Arrays.asList(copy));
    }

    static final class ArrayCopier {
        private ArrayCopier() {
        }

        /**
         * Copies source[startIndex, endIndex) into destination at destinationOffset. Bits of
         * defaults pick the default for an argument instead: 2 = destinationOffset 0,
         * 4 = startIndex 0, 8 = endIndex source.length. extra is not used.
         */
        static void copy(Object[] source, Object[] destination, int destinationOffset, int startIndex,
                         int endIndex, int defaults, Object extra) {
            // Example: defaults 12 (4 | 8) copies the whole source to destinationOffset. Bit 1
            // changes nothing.
            if ((defaults & 2) != 0) {
                destinationOffset = 0;
            }
            if ((defaults & 4) != 0) {
                startIndex = 0;
            }
            if ((defaults & 8) != 0) {
                endIndex = source.length;
            }
            // arraycopy throws IndexOutOfBoundsException when endIndex < startIndex or a range
            // falls outside either array.
            System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
        }
    }
}
