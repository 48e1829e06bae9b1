package com.prisavan.bean;

/**
 * A best-selling item with ids, a cover URL, a title and two prices. goodsPrice and price are
 * separate strings that are never parsed or compared here, so the caller decides which to show.
 */
public class BestSellerBean {
    private String courseId;
    private String coverUrl;
    private String goodsPrice;
    private String id;
    private String price;
    private String title;

    public String getCourseId() {
        return courseId;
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

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
