package util.collect;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * Map helpers behind MapUtils.
 */
public class MapHelpers {
    MapHelpers() {
    }

    static final class MapSizes {
        private MapSizes() {
        }

        /** A HashMap capacity that holds size entries at load factor 0.75 without rehashing. */
        static int capacityFor(int size) {
            // Example: size 12 gives 12 / 0.75 + 1 = 17.
            if (size < 3) {
                return size + 1;
            }
            // From 2^30 on, the division would pass the largest usable capacity, so MAX_VALUE is
            // returned.
            if (size < (1 << 30)) {
                return (int) (size / 0.75f + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
    }

    static final class MapBuilders {
        private MapBuilders() {
        }

        /** Keys keep first-seen order; a later pair with the same key replaces the value. */
        static <K, V> Map<K, V> mapOf(Iterable<? extends Pair<? extends K, ? extends V>> pairs) {
            Map<K, V> map = new LinkedHashMap<>();
            for (Pair<? extends K, ? extends V> pair : pairs) {
                // Putting an existing key replaces its value but keeps the key's first position in
                // LinkedHashMap order.
                map.put(pair.getFirst(), pair.getSecond());
            }
            return map;
        }
    }
}
