package com.prisavan.bean;

public class PromotionCenterData {

    public static class CommodityListBean {
    }
}
