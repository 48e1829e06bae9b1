/*
 * Contains only nested types. ExamListBean wraps CourseListBean, a fully mutable entry of id,
 * title and isTitle, and neither outer class has fields of its own.
 */
package com.prisavan.bean;

public class FanliCategory {

    public static class ExamListBean {

        public static class CourseListBean {
            private String id;
            private boolean isTitle;
            private String title;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * The getter is named getIsTitle rather than isIsTitle, and isTitle defaults to false.
             */
            public boolean getIsTitle() {
                return isTitle;
            }

            public void setIsTitle(boolean isTitle) {
                this.isTitle = isTitle;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }
    }
}
