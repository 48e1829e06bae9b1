/*
 * Static facade over collection helpers: each method forwards to one helper class. For example,
 * sizeOf goes to IterableSizes with def as the fallback size, and copyList goes to
 * ListHelpers.copyOf.
 */
package util.collect;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionUtils extends IterableHelpers {
    public static <T> int sizeOf(Iterable<? extends T> iterable, int def) {
        return IterableSizes.sizeOrDefault(iterable, def);
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return IterableHelpers.listFrom(iterable);
    }

    public static <T> List<T> copyList(List<? extends T> list) {
        return ListHelpers.copyOf(list);
    }

    public static <T> List<T> listOf(T... elements) {
        return ListHelpers.listOf(elements);
    }

    public static <T> boolean addAllFrom(Collection<? super T> collection, Iterable<? extends T> elements) {
        return CollectionHelpers.addAll(collection, elements);
    }

    public static void throwListIsEmpty() {
        ListHelpers.fail();
        // If ListHelpers.fail returns, throw null ends the method with a NullPointerException.
        throw null;
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return IterableHelpers.setFrom(iterable);
    }
}
