/*
 * Tests whether a value counts as empty: null, then CharSequence length, Collection, Map and array
 * length, in that order. Any other object is not empty, and neither is a text of spaces.
 */
package com.prisavan.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Empty tests: null, an zero-length text, an empty collection, map or array.
 */
public class EmptyChecker {
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength handles primitive and object arrays alike, which a cast to Object[]
        // could not.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isEmpty2(Object obj) {
        return isEmpty(obj);
    }

    public static boolean isEmptyObject(Object obj) {
        return isEmpty(obj);
    }
}
