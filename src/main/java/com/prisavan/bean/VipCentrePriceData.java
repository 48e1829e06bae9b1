/*
 * Read-only list of membership price options. Each ListBean holds a day price, an expiration date,
 * an activity flag, a member system id, a price and a title. All of these values are strings.
 */
package com.prisavan.bean;

import java.util.List;

public class VipCentrePriceData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Prices are strings here, so comparing or summing them needs parsing first.
     */
    public static class ListBean {
        private String dayPrice;
        private String expirationDate;
        private String isActivity;
        private String memberSystemid;
        private String price;
        private String title;

        public String getDayPrice() {
            return dayPrice;
        }

        public String getExpirationDate() {
            return expirationDate;
        }

        public String getIsActivity() {
            return isActivity;
        }

        public String getMemberSystemid() {
            return memberSystemid;
        }

        public String getPrice() {
            return price;
        }

        public String getTitle() {
            return title;
        }
    }
}
