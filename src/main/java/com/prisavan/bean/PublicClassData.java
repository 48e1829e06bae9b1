/*
 * Wraps a list of public classes; each ListBean carries its channel, course, teacher and timing
 * fields as strings. Only isBook can be changed after the object is filled, so booking state is
 * the one field a caller updates in place.
 */
package com.prisavan.bean;

import java.util.List;

public class PublicClassData {
    /**
     * Stays null until filled from outside, since nothing here assigns it; check it before
     * iterating.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String channelNumber;
        private String courseId;
        private String endTime;
        /**
         * Kept as a string rather than a boolean, and the only field of ListBean with a setter.
         */
        private String isBook;
        private String liveDuration;
        private String liveday;
        private String startTime;
        private String teacher;
        private String teachericon;
        private String title;
        private String type;

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getIsBook() {
            return isBook;
        }

        public void setIsBook(String isBook) {
            this.isBook = isBook;
        }

        public String getLiveDuration() {
            return liveDuration;
        }

        public String getLiveday() {
            return liveday;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getTeachericon() {
            return teachericon;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
