package com.prisavan.bean;

import android.text.TextUtils;
import java.util.List;

/**
 * Groups courses by category. The outer list holds one ListBean per category, each with a title, a
 * categoryId, a list of HomeSelectCourse.CourseListBean and an optional vipCourseId. The outer
 * list has no setter, so it is null unless filled when the object is built.
 */
public class BuyedCategory {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String categoryId;
        private List<HomeSelectCourse.CourseListBean> courseList;
        private String title;
        private String vipCourseId;

        public String getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public List<HomeSelectCourse.CourseListBean> getCourseList() {
            return courseList;
        }

        public void setCourseList(List<HomeSelectCourse.CourseListBean> courseList) {
            this.courseList = courseList;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVipCourseId() {
            return vipCourseId;
        }

        public void setVipCourseId(String vipCourseId) {
            this.vipCourseId = vipCourseId;
        }

        /**
         * The exam's courses as the home page lists them; kept in courseList.
         */
        public void setHomeCourseList(List<HomeSelectCourse.CourseListBean> homeCourseList) {
            // Writes the same field as setCourseList, so whichever of the two runs last wins, and
            // getCourseList returns that list.
            this.courseList = homeCourseList;
        }

        public boolean isEmptyVipCourseId() {
            // TextUtils.isEmpty treats both null and "" as empty, so a category whose vipCourseId
            // was never set reports true.
            return TextUtils.isEmpty(vipCourseId);
        }
    }
}
