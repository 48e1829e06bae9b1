/*
 * Holds a list of MyCourseListBean entries, each describing one course record with agreement,
 * commodity, course and category ids, a cover, states, and time and validity fields. Every field
 * is a string with a getter only, so nothing here changes an entry once it has been filled.
 */
package com.prisavan.bean;

import java.util.List;

public class MyVIPCourseData {
    private List<MyCourseListBean> myCourseList;

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public static class MyCourseListBean {
        private String agreementid;
        /**
         * The field cXState is read through getCXState, with the letter after get upper-cased.
         */
        private String cXState;
        private String categoryId;
        private String commodityId;
        private String courseid;
        private String coursename;
        private String coursetype;
        private String cover;
        private String curState;
        private String examStartTime;
        private String id;
        private String learningTime;
        /**
         * validity, learningTime and examStartTime are strings in whatever form was stored, so any
         * date arithmetic on them needs parsing first.
         */
        private String validity;

        public String getAgreementid() {
            return agreementid;
        }

        public String getCXState() {
            return cXState;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCourseid() {
            return courseid;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCoursetype() {
            return coursetype;
        }

        public String getCover() {
            return cover;
        }

        public String getCurState() {
            return curState;
        }

        public String getExamStartTime() {
            return examStartTime;
        }

        public String getId() {
            return id;
        }

        public String getLearningTime() {
            return learningTime;
        }

        public String getValidity() {
            return validity;
        }
    }
}
