/*
 * Carries a course name and declares ListBean, a per-service record with prices, discounts, dates
 * and flags. The outer class holds no ListBean values itself; the nested type only shares the
 * namespace. In ListBean the prices, commission, member id and activity ids can be replaced
 * through setters, while counts, discount values and dates are read-only.
 */
package com.prisavan.bean;

public class SelectServices {
    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    /**
     * One selectable service; most money values are strings, except notBuyPrice, which is a boxed
     * Double.
     */
    public static class ListBean {
        /**
         * An int, so an absent value reads as 0.
         */
        private int buyAllDiscount;
        private String commissionProportion;
        private String costPrice;
        private String coverUrl;
        private String discount;
        private String endtime;
        private String expirationDate;
        /**
         * isActivity, isJoinExtension and isShowFree are flags kept as strings, so their values
         * are compared as text, not as booleans.
         */
        private String isActivity;
        private String isJoinExtension;
        private String isShowFree;
        private String memberSystemid;
        /**
         * notBuyCount defaults to 0 and has no setter.
         */
        private int notBuyCount;
        /**
         * A Double can be null; unboxing getNotBuyPrice() into a double when no value was written
         * throws NullPointerException, so compare it with null first.
         */
        private Double notBuyPrice;
        private String parentId;
        private String price;
        private String title;
        /**
         * The accessors for uDesk are getuDesk and setuDesk, keeping the lowercase u after get and
         * set.
         */
        private String uDesk;
        private String zfActivityId;

        public int getBuyAllDiscount() {
            return buyAllDiscount;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public void setCommissionProportion(String commissionProportion) {
            this.commissionProportion = commissionProportion;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public void setCostPrice(String costPrice) {
            this.costPrice = costPrice;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getDiscount() {
            return discount;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getIsJoinExtension() {
            return isJoinExtension;
        }

        public void setIsJoinExtension(String isJoinExtension) {
            this.isJoinExtension = isJoinExtension;
        }

        public String getIsShowFree() {
            return isShowFree;
        }

        public void setIsShowFree(String isShowFree) {
            this.isShowFree = isShowFree;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public void setMemberSystemid(String memberSystemid) {
            this.memberSystemid = memberSystemid;
        }

        public int getNotBuyCount() {
            return notBuyCount;
        }

        public Double getNotBuyPrice() {
            return notBuyPrice;
        }

        public String getParentId() {
            return parentId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getTitle() {
            return title;
        }

        public String getuDesk() {
            return uDesk;
        }

        public void setuDesk(String uDesk) {
            this.uDesk = uDesk;
        }

        public String getZfActivityId() {
            return zfActivityId;
        }

        public void setZfActivityId(String zfActivityId) {
            this.zfActivityId = zfActivityId;
        }
    }
}
