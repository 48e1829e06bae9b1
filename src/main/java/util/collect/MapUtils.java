/*
 * Static entry points that forward map sizing to MapSizes and map building from pairs to
 * MapBuilders.
 */
package util.collect;

import java.util.Map;

import kotlin.Pair;

public final class MapUtils extends MapHelpers {
    public static int sizeFor(int size) {
        return MapSizes.capacityFor(size);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
        return MapBuilders.mapOf(pairs);
    }
}
