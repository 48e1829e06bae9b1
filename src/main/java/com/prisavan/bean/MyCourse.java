/*
 * Read-only record of a course id and name with a category id, an exam title and an isShowUnit
 * flag stored as a string, so checks on it use equals.
 */
package com.prisavan.bean;

public class MyCourse {
    private String categoryId;
    private String courseId;
    private String courseName;
    private String examTitle;
    private String isShowUnit;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getIsShowUnit() {
        return isShowUnit;
    }
}
