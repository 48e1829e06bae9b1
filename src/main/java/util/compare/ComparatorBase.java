package util.compare;

/**
 * Comparison helpers behind ComparatorUtil.
 */
public class ComparatorBase {
    ComparatorBase() {
    }

    static final class ComparableHelper {
        private ComparableHelper() {
        }

        /** null sorts before any value; two nulls are equal. */
        @SuppressWarnings("unchecked")
        static <T extends Comparable<?>> int compare(T a, T b) {
            // Handles two nulls, and the same instance, without calling compareTo.
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            // Throws ClassCastException when a cannot compare itself with b's type.
            return ((Comparable<Object>) a).compareTo(b);
        }
    }
}
