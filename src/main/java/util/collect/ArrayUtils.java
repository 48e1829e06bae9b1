package util.collect;

import java.util.Comparator;
import java.util.List;

public final class ArrayUtils extends ArrayHelpers {
    public static char firstChar(char[] chars) {
        return ArrayHelpers.firstCharOf(chars);
    }

    /**
     * Returns the same destination array that was passed in, so calls can be chained. The meaning
     * of the defaults bits and extra is defined by ArrayCopier.
     */
    public static Object[] copyArray(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int defaults, Object extra) {
        ArrayCopier.copy(source, destination, destinationOffset, startIndex, endIndex, defaults, extra);
        return destination;
    }

    public static <T> T firstElement(T[] array) {
        return ArrayHelpers.firstOf(array);
    }

    public static <T> List<T> asSortedList(T[] array, Comparator<? super T> comparator) {
        return ArrayHelpers.sortedListOf(array, comparator);
    }
}
