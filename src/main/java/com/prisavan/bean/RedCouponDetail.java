package com.prisavan.bean;

import java.util.List;

public class RedCouponDetail {
    private CouponInfo couponInfo;
    private List<GoodsListBean> goodsList;

    public CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    public static class CouponInfo {
    }

    public static class GoodsListBean {
    }
}
