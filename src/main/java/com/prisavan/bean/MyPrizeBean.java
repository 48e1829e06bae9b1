/*
 * Holds an integer error code, a message and a list of row objects. Each row is a flat set of
 * attributes, almost all kept as strings, which pass through setters and getters with no checks.
 * Only two row helpers derive anything. They reparse the stored end or start time as
 * year-month-day and return that date alone, or the stored text when parsing fails.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPrizeBean implements Serializable {

    /**
     * A primitive int, so it reads as 0 until setErrcode is called.
     */
    private int errcode;
    private String errmsg;
    /**
     * Written as java.util.List because the simple name List here means the inner row class
     * declared below. The element type is that row class, so this is a list of rows, not of lists.
     * It stays null until setList is called.
     */
    private java.util.List<List> list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public java.util.List<List> getList() {
        return list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(java.util.List<List> list) {
        this.list = list;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing MyPrizeBean.
     * Code outside this class needs an outer instance to create one, as outer.new List().
     * Serializing a row also writes that enclosing object, through the hidden reference.
     */
    public class List implements Serializable {

        private String id;
        private String addTime;
        private String cutPrice;
        /**
         * goodsType and prizeType are the only int fields in the row and read as 0 when unset.
         * Every other attribute is text, so amounts such as cutPrice stay unparsed strings.
         */
        private int goodsType;
        private String orderId;
        private String orderGuid;
        private String depositAmount;
        private String prizeTitle;
        private String prizeId;
        private String prizeImg;
        /**
         * Returned untouched by getEndtime; getEndtimeDate reads it as text that begins with
         * yyyy-MM-dd.
         */
        private String endtime;
        private String title;
        private String description;
        private String commodityId;
        private String categoryId;
        private String type;
        private String status;
        private String commidityType;
        private String discountMoney;
        private String needMoney;
        private String starttime;
        private String commodityScope;
        private String maxDiscount;
        private String rate;
        private String couponType;
        private String couponId;
        private String zyOrderState;
        private String djTitle;
        private String luckId;
        private String other;
        private int prizeType;

        public String getId() {
            return id;
        }

        public String getAddTime() {
            return addTime;
        }

        public String getCutPrice() {
            return cutPrice;
        }

        public int getGoodsType() {
            return goodsType;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderGuid() {
            return orderGuid;
        }

        public String getDepositAmount() {
            return depositAmount;
        }

        public String getPrizeTitle() {
            return prizeTitle;
        }

        public String getPrizeId() {
            return prizeId;
        }

        public String getPrizeImg() {
            return prizeImg;
        }

        public String getEndtime() {
            return endtime;
        }

        /**
         * Cuts endtime down to its year-month-day part. SimpleDateFormat.parse(String) reads only
         * the leading text that matches the pattern and ignores the rest. A value shaped
         * yyyy-MM-dd HH:mm:ss therefore parses, and formatting the Date back yields only
         * yyyy-MM-dd. A new formatter is built on each call, so no SimpleDateFormat instance,
         * which is not thread-safe, is shared.
         */
        public String getEndtimeDate() {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // A null endtime throws NullPointerException inside parse. Text that does not
                // start with a date throws ParseException. Both are caught below.
                Date endDate = sdf.parse(endtime);
                return sdf.format(endDate);
            } catch (Exception e) {
                // After printing the trace, the getter falls back to the stored text unchanged. A
                // caller gets null for a null endtime and the raw string for anything unparseable.
                e.printStackTrace();
                return endtime;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public String getCategoryId() {
            return categoryId;
        }

        public String getType() {
            return type;
        }

        public String getStatus() {
            return status;
        }

        public String getCommidityType() {
            return commidityType;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getStarttime() {
            return starttime;
        }

        /**
         * Applies the same reshaping as getEndtimeDate to starttime. The leading yyyy-MM-dd is
         * kept and the rest dropped. On failure the raw starttime, possibly null, comes back.
         */
        public String getStarttimeDate() {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date endDate = sdf.parse(starttime);
                return sdf.format(endDate);
            } catch (Exception e) {
                e.printStackTrace();
                return starttime;
            }
        }

        public String getCommodityScope() {
            return commodityScope;
        }

        public String getMaxDiscount() {
            return maxDiscount;
        }

        public String getRate() {
            return rate;
        }

        public String getCouponType() {
            return couponType;
        }

        public String getCouponId() {
            return couponId;
        }

        public String getZyOrderState() {
            return zyOrderState;
        }

        public String getDjTitle() {
            return djTitle;
        }

        public String getLuckId() {
            return luckId;
        }

        public String getOther() {
            return other;
        }

        public int getPrizeType() {
            return prizeType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public void setCutPrice(String cutPrice) {
            this.cutPrice = cutPrice;
        }

        public void setGoodsType(int goodsType) {
            this.goodsType = goodsType;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderGuid(String orderGuid) {
            this.orderGuid = orderGuid;
        }

        public void setDepositAmount(String depositAmount) {
            this.depositAmount = depositAmount;
        }

        public void setPrizeTitle(String prizeTitle) {
            this.prizeTitle = prizeTitle;
        }

        public void setPrizeId(String prizeId) {
            this.prizeId = prizeId;
        }

        public void setPrizeImg(String prizeImg) {
            this.prizeImg = prizeImg;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public void setCategoryId(String categoryId) {
            this.categoryId = categoryId;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCommidityType(String commidityType) {
            this.commidityType = commidityType;
        }

        public void setDiscountMoney(String discountMoney) {
            this.discountMoney = discountMoney;
        }

        public void setNeedMoney(String needMoney) {
            this.needMoney = needMoney;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setCommodityScope(String commodityScope) {
            this.commodityScope = commodityScope;
        }

        public void setMaxDiscount(String maxDiscount) {
            this.maxDiscount = maxDiscount;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }

        public void setCouponType(String couponType) {
            this.couponType = couponType;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setZyOrderState(String zyOrderState) {
            this.zyOrderState = zyOrderState;
        }

        public void setDjTitle(String djTitle) {
            this.djTitle = djTitle;
        }

        public void setLuckId(String luckId) {
            this.luckId = luckId;
        }

        public void setOther(String other) {
            this.other = other;
        }

        public void setPrizeType(int prizeType) {
            this.prizeType = prizeType;
        }
    }
}
