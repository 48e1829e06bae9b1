/*
 * Read-only wrong-answer summary: an exam title, a tip and a list of WrongListBean entries. Each
 * entry holds a course id, an int count and a title.
 */
package com.prisavan.bean;

import java.util.List;

public class WrongTopics {
    private String examTitle;
    private String tip;
    private List<WrongListBean> wrongList;

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }

    public List<WrongListBean> getWrongList() {
        return wrongList;
    }

    public static class WrongListBean {
        private String courseId;
        /**
         * Only int field of the entry; it is 0 when no value was given.
         */
        private int num;
        private String title;

        public String getCourseId() {
            return courseId;
        }

        public int getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }
    }
}
