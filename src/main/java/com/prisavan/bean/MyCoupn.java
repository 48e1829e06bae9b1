/*
 * Describes one coupon held by a user, with ids, type and scope fields, money amounts, a status
 * and a validity window. Apart from starttime and endtime, every field is read-only. The nested
 * BkktData is a separate coupon shape with its own field names and does not share state with the
 * outer class.
 */
package com.prisavan.bean;

public class MyCoupn {
    private String commidityType;
    private String commodityScope;
    private String couponGetType;
    private String couponId;
    private String couponType;
    /**
     * discountMoney and needMoney are strings, and comparing them as text gives the wrong order,
     * since "50" sorts after "100", so parse both before any numeric comparison.
     */
    private String discountMoney;
    private String endtime;
    private String id;
    private String needMoney;
    private String starttime;
    private String status;
    private String title;

    public String getCommidityType() {
        return commidityType;
    }

    public String getCommodityScope() {
        return commodityScope;
    }

    public String getCouponGetType() {
        return couponGetType;
    }

    public String getCouponId() {
        return couponId;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getEndtime() {
        return endtime;
    }

    /**
     * starttime and endtime are the only settable fields here, so a caller can replace the stored
     * time text in place while every other field stays as received.
     */
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Static and independent of MyCoupn: it has its own coupon fields with different names, such
     * as couponid and needamount, and lets starttime and validtime be replaced.
     */
    public static class BkktData {
        private String couponid;
        private String coupontype;
        private String needamount;
        private String price;
        private String starttime;
        private String state;
        private String title;
        private String validtime;

        public String getCouponid() {
            return couponid;
        }

        public String getCoupontype() {
            return coupontype;
        }

        public String getNeedamount() {
            return needamount;
        }

        public String getPrice() {
            return price;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getValidtime() {
            return validtime;
        }

        public void setValidtime(String validtime) {
            this.validtime = validtime;
        }
    }
}
