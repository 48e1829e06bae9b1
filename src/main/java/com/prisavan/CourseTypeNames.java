/*
 * Maps an integer course type to its Chinese display name. Type 3 and any value outside 1–9 give
 * an empty string.
 */
package com.prisavan;

public class CourseTypeNames {

    public static String getCourseTypeName(int i) {
        switch (i) {
            case 1:
                return "标准班";
            case 2:
                return "VIP班";
            case 3:
            // Case 3 shares the default label, so both return an empty string, and callers cannot
            // tell type 3 apart from an unknown type.
            default:
                return "";
            case 4:
                return "基础班";
            case 5:
                return "考前串讲班";
            case 6:
                return "无忧班";
            case 7:
                return "直播课程";
            case 8:
                return "考点精讲班";
            case 9:
                return "习题精讲班";
        }
    }
}
