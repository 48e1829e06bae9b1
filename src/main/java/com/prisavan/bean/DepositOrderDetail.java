/*
 * Holds a deposit order's amountdue and cover, the zyDingjin, zyRest and zyState values as text,
 * and a nested list of entries that each carry only a commodity_title.
 */
package com.prisavan.bean;

import java.util.List;

public class DepositOrderDetail {
    private String amountdue;
    private List<CourselistBean> courselist;
    private String cover;
    private String zyDingjin;
    private String zyRest;
    private String zyState;

    public String getAmountdue() {
        return amountdue;
    }

    public List<CourselistBean> getCourselist() {
        return courselist;
    }

    public String getCover() {
        return cover;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    public String getZyState() {
        return zyState;
    }

    public static class CourselistBean {
        private String commodity_title;

        /**
         * The getter name keeps the underscore, matching the field commodity_title as it stands.
         */
        public String getCommodity_title() {
            return commodity_title;
        }
    }
}
