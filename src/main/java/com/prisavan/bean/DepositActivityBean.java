/*
 * Describes a deposit activity: its commodityId, depositAmount, time window, title and
 * description, plus a list of DepositGoods entries. The outer object has no setters. The only
 * state that can change is each entry's checked flag, so selection is held in the entries
 * themselves.
 */
package com.prisavan.bean;

import java.util.List;

public class DepositActivityBean {
    private String commodityId;
    private String deadline;
    private String depositAmount;
    private String description;
    private String endTime;
    /**
     * This list is null until assigned, and getList returns the list itself, so changes to an
     * entry's checked flag are visible through this object.
     */
    private List<DepositGoods> list;
    private String startTime;
    private String title;

    public String getCommodityId() {
        return commodityId;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<DepositGoods> getList() {
        return list;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    /**
     * One selectable goods entry. Its prices, rate and depositAmount are text that needs parsing
     * before any arithmetic, and tagList may be null.
     */
    public static class DepositGoods {
        /**
         * This is the only mutable field in the file. It defaults to false, so every entry starts
         * unchecked until setChecked(true) is called.
         */
        private boolean checked;
        private String coursename;
        private String cutPrice;
        private String depositAmount;
        private String favorablePrice;
        private String id;
        private String isBuy;
        private String price;
        private String rate;
        private List<String> tagList;
        private String title;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getCoursename() {
            return coursename;
        }

        public String getCutPrice() {
            return cutPrice;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public String getFavorablePrice() {
            return favorablePrice;
        }

        public String getId() {
            return id;
        }

        public String getIsBuy() {
            return isBuy;
        }

        public String getPrice() {
            return price;
        }

        public String getRate() {
            return rate;
        }

        public List<String> getTagList() {
            return tagList;
        }

        public String getTitle() {
            return title;
        }
    }
}
