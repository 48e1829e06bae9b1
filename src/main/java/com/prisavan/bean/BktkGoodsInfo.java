package com.prisavan.bean;

/**
 * A goods entry with cover, description, id, title and price strings and an int memberType.
 * memberType reads 0 when unset, and price stays a raw string for callers to parse.
 */
public class BktkGoodsInfo {
    private String cover;
    private String description;
    private String id;
    private int memberType;
    private String price;
    private String title;

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getMemberType() {
        return memberType;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
