package com.prisavan.bean;

/**
 * Only wraps ListBean, one account record whose time, amounts, reason, status, title and type are
 * all strings. The outer class has no fields of its own.
 */
public class AccountDetailData {

    /**
     * Every getter returns the raw string with no parsing. money and applicationAmount must be
     * converted by the caller and may be null.
     */
    public static class ListBean {
        private String addTime;
        private String applicationAmount;
        private String money;
        private String reason;
        private String status;
        private String title;
        private String type;

        public String getAddTime() {
            return addTime;
        }

        public String getApplicationAmount() {
            return applicationAmount;
        }

        public String getMoney() {
            return money;
        }

        public String getReason() {
            return reason;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }
}
