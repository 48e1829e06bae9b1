/*
 * Holds one category with an icon, id and title, plus a list of ExamListBean entries. Each entry
 * describes one exam by its id, title, shorttitle, iconurl and industryId.
 */
package com.prisavan.bean;

import java.util.List;

public class ExamByCategory {
    private List<ExamListBean> examList;
    private String icon;
    private String id;
    private String title;

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public static class ExamListBean {
        private String iconurl;
        private String id;
        private String industryId;
        /**
         * isShowUnit is an int that reads 0 when unset, while the other exam fields are text.
         */
        private int isShowUnit;
        private String shorttitle;
        private String title;

        public String getIconurl() {
            return iconurl;
        }

        public String getId() {
            return id;
        }

        public String getIndustryId() {
            return industryId;
        }

        public int getIsShowUnit() {
            return isShowUnit;
        }

        public String getShorttitle() {
            return shorttitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
