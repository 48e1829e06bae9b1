package com.prisavan.bean;

import java.util.List;

/**
 * An exam title and a tip string with a list of collected-item counts. Each entry pairs a courseId
 * and title with an int num that reads 0 when absent.
 */
public class Collectiontips {
    private List<CollectListBean> collectList;
    private String examTitle;
    private String tip;

    public List<CollectListBean> getCollectList() {
        return collectList;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public String getTip() {
        return tip;
    }

    public static class CollectListBean {
        private String courseId;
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
