/*
 * Describes goods offered in a promotion centre; the outer class carries no state and serves only
 * as a namespace for the nested CommodityListBean.
 */
package com.prisavan.bean;

public class PromotionCenterData {

    /**
     * Read-only record of one commodity; all prices and the commission proportion are kept as
     * strings, so any arithmetic on them needs parsing first.
     */
    public static class CommodityListBean {
        private String activityTag;
        private String commissionProportion;
        private String costPrice;
        private String coverUrl;
        private String goodsPrice;
        private String id;
        /**
         * An int, so a missing value reads as 0.
         */
        private int isActivity;
        private String longTitle;
        private String price;
        private String state;

        public String getActivityTag() {
            return activityTag;
        }

        public String getCommissionProportion() {
            return commissionProportion;
        }

        public String getCostPrice() {
            return costPrice;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public String getId() {
            return id;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public String getPrice() {
            return price;
        }

        public String getState() {
            return state;
        }
    }
}
