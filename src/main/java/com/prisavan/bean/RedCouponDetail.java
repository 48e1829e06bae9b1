/*
 * Holds the details of one coupon together with the goods it applies to. RedCouponDetail and its
 * three nested types all implement Serializable, so Java object serialization can write the whole
 * graph. The list objects behind the fields must also be serializable implementations at run time,
 * since java.util.List itself is not. CouponInfo is the mutable part, with setters on its state,
 * money and id fields, while the product list inside it and goodsList are read-only here.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class RedCouponDetail implements Serializable {
    private CouponInfo couponInfo;
    /**
     * Null until filled from outside; unlike couponInfo, it has no setter.
     */
    private java.util.List<GoodsListBean> goodsList;

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public java.util.List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    /**
     * Coupon terms and the current user's claim state. Money amounts and several flags are
     * strings, so comparisons need parsing; the int fields default to 0 when absent.
     */
    public static class CouponInfo implements Serializable {
        private String activityTitle;
        private int commidityType;
        private String commodityScope;
        private String couponGetType;
        private String couponId;
        private String couponType;
        private String discountMoney;
        /**
         * drawCouponCount, limitPerPerson and rest are ints with no setters, so each keeps the
         * value written when the object was filled, or 0.
         */
        private int drawCouponCount;
        private String endtime;
        private String isDraw;
        private int limitPerPerson;
        /**
         * Inside CouponInfo the simple name List means the nested class CouponInfo.List, which
         * shadows the imported java.util.List. The outer type must therefore be written fully
         * qualified, and the element type here is CouponInfo.List.
         */
        private java.util.List<List> list;
        private String myCouponId;
        private String mystate;
        private String needMoney;
        private int rest;
        private String title;

        public String getActivityTitle() {
            return activityTitle;
        }

        public int getCommidityType() {
            return commidityType;
        }

        public void setCommidityType(int commidityType) {
            this.commidityType = commidityType;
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

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public String getCouponType() {
            return couponType;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        public int getDrawCouponCount() {
            return drawCouponCount;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getIsDraw() {
            return isDraw;
        }

        public void setIsDraw(String isDraw) {
            this.isDraw = isDraw;
        }

        public int getLimitPerPerson() {
            return limitPerPerson;
        }

        /**
         * Returns the same list object the field holds, so changes made to it show up in this
         * CouponInfo.
         */
        public java.util.List<List> getList() {
            return list;
        }

        public String getMyCouponId() {
            return myCouponId;
        }

        public void setMyCouponId(String myCouponId) {
            this.myCouponId = myCouponId;
        }

        public String getMystate() {
            return mystate;
        }

        public void setMystate(String mystate) {
            this.mystate = mystate;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public int getRest() {
            return rest;
        }

        public String getTitle() {
            return title;
        }

        /**
         * One product the coupon covers; because this class is named List, tagList and the fields
         * above must spell out java.util.List in full.
         */
        public static class List implements Serializable {
            private String categoryName;
            private String commodityTitle;
            private String courseName;
            private String cover;
            private String discount;
            private String favorablePrice;
            private String id;
            private String needMoney;
            private String price;
            /**
             * Tags as plain strings; null when absent.
             */
            private java.util.List<String> tagList;

            public String getCategoryName() {
                return categoryName;
            }

            public String getCommodityTitle() {
                return commodityTitle;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCover() {
                return cover;
            }

            public String getDiscount() {
                return discount;
            }

            public String getFavorablePrice() {
                return favorablePrice;
            }

            public String getId() {
                return id;
            }

            public String getNeedMoney() {
                return needMoney;
            }

            public String getPrice() {
                return price;
            }

            public java.util.List<String> getTagList() {
                return tagList;
            }
        }
    }

    /**
     * Per-good entry of goodsList; only isUnit is carried, as a string.
     */
    public static class GoodsListBean implements Serializable {
        private String isUnit;

        public String getIsUnit() {
            return isUnit;
        }
    }
}
