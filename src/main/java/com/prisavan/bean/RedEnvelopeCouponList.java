/*
 * Holds the data for a red-envelope coupon: counts as ints, most other values as strings, and a
 * list of per-user coupon status entries. Apart from the accessors, getEndDate parses endtime with
 * the pattern "yyyy-MM-dd HH:mm:ss" after removing ".0". getTimerHintDate builds on getEndDate to
 * turn the time left until the end into a clock string through TimeUtils.formatClock. When the end
 * has already passed or cannot be parsed, that string stays "00:00:00".
 */
package com.prisavan.bean;

import com.prisavan.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 发红包返回bean
 */
public class RedEnvelopeCouponList implements Serializable {

    private String commidityType;
    private String commodityId;
    private String commodityScope;
    private String couponGetType;
    private String couponType;
    private String cutPrice;
    private String discountMoney;
    private int drawCouponCout;
    /**
     * Expected in the "yyyy-MM-dd HH:mm:ss" shape, possibly followed by ".0", because getEndDate
     * and getTimerHintDate parse it that way.
     */
    private String endtime;
    private String id;
    private int limitPerPerson;
    private String needMoney;
    private String orderGuid;
    private String orderId;
    private String rate;
    private int receivingCardinality;
    private int redType;
    private String starttime;
    private String title;
    private int totalDrawCouponCount;
    private int totalNum;
    private String type;
    private String useLimitTime;
    /**
     * Each entry pairs a couponId with a status string for the user.
     */
    private List<UserCouponInfo> userCouponInfo;

    public String getCommidityType() {
        return commidityType;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityScope() {
        return commodityScope;
    }

    public String getCouponGetType() {
        return couponGetType;
    }

    public String getCouponType() {
        return couponType;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public int getDrawCouponCout() {
        return drawCouponCout;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getId() {
        return id;
    }

    public int getLimitPerPerson() {
        return limitPerPerson;
    }

    public String getNeedMoney() {
        return needMoney;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getRate() {
        return rate;
    }

    public int getReceivingCardinality() {
        return receivingCardinality;
    }

    public int getRedType() {
        return redType;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalDrawCouponCount() {
        return totalDrawCouponCount;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getType() {
        return type;
    }

    public String getUseLimitTime() {
        return useLimitTime;
    }

    public List<UserCouponInfo> getUserCouponInfo() {
        return userCouponInfo;
    }

    public String getZyOrderState() {
        return zyOrderState;
    }

    /**
     * Declared after its getter; field position has no effect on Java serialization or on
     * field-based JSON mapping.
     */
    private String zyOrderState;

    public void setCommidityType(String commidityType) {
        this.commidityType = commidityType;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public void setCommodityScope(String commodityScope) {
        this.commodityScope = commodityScope;
    }

    public void setCouponGetType(String couponGetType) {
        this.couponGetType = couponGetType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public void setCutPrice(String cutPrice) {
        this.cutPrice = cutPrice;
    }

    public void setDiscountMoney(String discountMoney) {
        this.discountMoney = discountMoney;
    }

    public void setDrawCouponCout(int drawCouponCout) {
        this.drawCouponCout = drawCouponCout;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLimitPerPerson(int limitPerPerson) {
        this.limitPerPerson = limitPerPerson;
    }

    public void setNeedMoney(String needMoney) {
        this.needMoney = needMoney;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setReceivingCardinality(int receivingCardinality) {
        this.receivingCardinality = receivingCardinality;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalDrawCouponCount(int totalDrawCouponCount) {
        this.totalDrawCouponCount = totalDrawCouponCount;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseLimitTime(String useLimitTime) {
        this.useLimitTime = useLimitTime;
    }

    public void setUserCouponInfo(List<UserCouponInfo> userCouponInfo) {
        this.userCouponInfo = userCouponInfo;
    }

    public void setZyOrderState(String zyOrderState) {
        this.zyOrderState = zyOrderState;
    }

    /**
     * Non-static inner class, so each entry is tied to an enclosing RedEnvelopeCouponList
     * instance.
     */
    public class UserCouponInfo implements Serializable {

        private String couponId;
        private String status;

        public String getCouponId() {
            return couponId;
        }

        public String getStatus() {
            return status;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }

    /**
     * 自定义 解析结束时间（去掉末尾的 ".0"）
     */
    public Date getEndDate() throws ParseException {
        // A new formatter is built on each call, so no formatter state is shared between calls;
        // parsing uses the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // replace drops every ".0" substring, so a value such as "yyyy-MM-dd 12:30:00.0" becomes
        // "yyyy-MM-dd 12:30:00" before parsing; a null endtime throws NullPointerException here.
        return sdf.parse(getEndtime().replace(".0",""));
    }

    public String getTimerHintDate() {
        // The current time is read once, so the comparison and the difference below both use the
        // same moment.
        long system = System.currentTimeMillis();
        long pt = 0;
        // Fallback result, kept whenever no countdown is computed below.
        String timeClock = "00:00:00";
        try {
            // A failed parse or a null endtime throws inside this try; the catch swallows it, so
            // the method still returns "00:00:00".
            pt = getEndDate().getTime();
            // Only an end time in the future produces a countdown: an end 90000 ms from now passes
            // 90000 to formatClock, while past or equal times keep the fallback.
            if (pt > system) {
                timeClock = TimeUtils.formatClock(pt - system);
            } else if (system < pt) {
            } else if (system == pt) {
            } else {
            }
        } catch (Exception e) {
        }
        return timeClock;
    }
}
