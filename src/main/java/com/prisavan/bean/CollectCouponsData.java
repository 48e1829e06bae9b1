package com.prisavan.bean;

import java.util.List;

public class CollectCouponsData {
    private String backgroundUrl;
    private List<couponListBean> couponList;
    private String endTime;
    private List<InviteListBean> inviteList;
    private String notice;
    private List<RecommendListBean> recommendList;
    private String state;
    private String title;
    private String type;
    private String useState;

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public List<couponListBean> getCouponList() {
        return couponList;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<InviteListBean> getInviteList() {
        return inviteList;
    }

    public String getNotice() {
        return notice;
    }

    public List<RecommendListBean> getRecommendList() {
        return recommendList;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUseState() {
        return useState;
    }

    public static class InviteListBean {
    }

    public static class RecommendListBean {
    }

    public static class couponListBean {
    }
}
