package com.prisavan.utils.SizeBar;

import java.util.Comparator;

/** Orders by index letter, A to Z; entries without a letter come last. */
public class PinyinComparator implements Comparator<CityBean> {

    @Override
    public int compare(CityBean a, CityBean b) {
        String x = a.getSortLetters();
        String y = b.getSortLetters();
        if (x == null || y == null) {
            // A null letter sorts after any non-null one, and two nulls are equal.
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        // Plain char order, so lower-case letters sort after all upper-case ones.
        return x.compareTo(y);
    }
}
