/*
 * Holds a course good's prices, timing fields and status flags, all read through getters. It
 * implements Serializable but declares no serialVersionUID, so the JVM computes one from the class
 * shape. Adding or removing a field can therefore stop stored serialized copies from being read
 * back.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class CourseGood implements Serializable {
    private String activityTag;
    private String courseId;
    private String coverUrl;
    private String endtime;
    private String goodsPrice;
    private String id;
    /**
     * isActivity is an int that reads 0 when unset, while isDraw and state are Strings, so each
     * flag needs a comparison of its own type.
     */
    private int isActivity;
    private String isDraw;
    private String longTitle;
    private String memberType;
    private String preheatHour;
    private String price;
    private String salesVolume;
    private String starttime;
    private String state;
    private String title;
    private String zfActivityId;

    public String getActivityTag() {
        return activityTag;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getEndtime() {
        return endtime;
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

    public String getIsDraw() {
        return isDraw;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getPreheatHour() {
        return preheatHour;
    }

    public String getPrice() {
        return price;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getZfActivityId() {
        return zfActivityId;
    }
}
