/*
 * Treats null and zero-length text alike as empty.
 */
package com.prisavan.utils;

/**
 * Empty text test.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
