package com.prisavan.bean;

import java.util.List;

public class InterestExam {
    private List<CourseListBean> courseList;

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public static class CourseListBean {
    }
}
