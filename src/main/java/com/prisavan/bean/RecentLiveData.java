/*
 * Models recent live sessions grouped by date: the outer list holds ListBeanX groups, each with a
 * date string and its own list of ListBean sessions. Each session carries times, ids, subscription
 * data and a teacher object. Only isSubscribe and subNum have setters, so a caller can update
 * subscription state on a session in place without rebuilding the list.
 */
package com.prisavan.bean;

import java.util.List;

public class RecentLiveData {
    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    /**
     * One date group; its nested list holds the sessions for that date.
     */
    public static class ListBeanX {
        private String date;
        private List<ListBean> list;

        public String getDate() {
            return date;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String attr;
            private String endtime;
            private String id;
            /**
             * Subscription flag kept as a string; together with subNum it forms the only mutable
             * state of a session.
             */
            private String isSubscribe;
            private String starttime;
            private String stateNum;
            private int subNum;
            private String subscribeNumber;
            /**
             * The simple name TeacherInfo resolves to the member class ListBeanX.TeacherInfo,
             * which shadows the top-level com.prisavan.bean.TeacherInfo in the same package.
             */
            private TeacherInfo teacherInfo;
            private int theDay;
            private String title;

            public String getAttr() {
                return attr;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getId() {
                return id;
            }

            public String getIsSubscribe() {
                return isSubscribe;
            }

            public void setIsSubscribe(String isSubscribe) {
                this.isSubscribe = isSubscribe;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getStateNum() {
                return stateNum;
            }

            public int getSubNum() {
                return subNum;
            }

            public void setSubNum(int subNum) {
                this.subNum = subNum;
            }

            public String getSubscribeNumber() {
                return subscribeNumber;
            }

            public TeacherInfo getTeacherInfo() {
                return teacherInfo;
            }

            public int getTheDay() {
                return theDay;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class TeacherInfo {
            private String teachericon;
            private String teachername;

            public String getTeachericon() {
                return teachericon;
            }

            public String getTeachername() {
                return teachername;
            }
        }
    }
}
