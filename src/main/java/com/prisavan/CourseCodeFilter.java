/*
 * Checks course codes against a fixed set of five codes, "5", "6", "293", "46" and "11", and
 * reports whether a code is outside that set.
 */
package com.prisavan;

import android.text.TextUtils;

public class CourseCodeFilter {

    /**
     * 判断courseCode是否不属于 "5"、"6"、"293"、"46"、"11"
     * @param courseCode 要校验的课程代码
     * @return 属于上述代码时返回 false，否则返回 true
     */
    public static boolean isAllowedCode(String courseCode) {
        // TextUtils.equals is null-safe, so a null courseCode matches none of the codes and the
        // method returns true.
        if (TextUtils.equals("5", courseCode)) return false;
        if (TextUtils.equals("6", courseCode)) return false;
        if (TextUtils.equals("293", courseCode)) return false;
        if (TextUtils.equals("46", courseCode)) return false;
        if (TextUtils.equals("11", courseCode)) return false;
        return true;
    }
}
