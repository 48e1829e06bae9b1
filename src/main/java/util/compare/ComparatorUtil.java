/*
 * Static generic compare that forwards both arguments unchanged to ComparableHelper.compare.
 */
package util.compare;

public final class ComparatorUtil extends ComparatorBase {

    public static <T extends Comparable<?>> int compare(T t, T t1) {
        return ComparableHelper.compare(t, t1);
    }

}
