/*
 * Holds a list of CourseListBean entries, each with an id, a title and the counts queNum and
 * unitNum kept as strings; the list getter returns the stored reference, which is null until
 * assigned.
 */
package com.prisavan.bean;

import java.util.List;

public class InterestExam {
    private List<CourseListBean> courseList;

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    public static class CourseListBean {
        private String id;
        private String queNum;
        private String title;
        private String unitNum;

        public String getId() {
            return id;
        }

        public String getQueNum() {
            return queNum;
        }

        public String getTitle() {
            return title;
        }

        public String getUnitNum() {
            return unitNum;
        }
    }
}
