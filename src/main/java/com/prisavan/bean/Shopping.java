/*
 * Describes a shopping item and, in ShopBkkt, a second item shape with its own price fields. Both
 * types implement Serializable so they can go through Java object serialization; since every field
 * is a String, nothing else in them blocks serialization. All fields are read-only here.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Shopping implements Serializable {
    private String courseId;
    private String coverUrl;
    private String goodsPrice;
    private String id;
    private String longTitle;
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

    public String getLongTitle() {
        return longTitle;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Independent of the outer Shopping values; as a static nested class it holds no link to a
     * Shopping instance.
     */
    public static class ShopBkkt implements Serializable {
        private String banxing;
        private String categoryTitle;
        private String cover;
        private String id;
        private String price;
        /**
         * Read through gettPrice, which keeps the field's lowercase t.
         */
        private String tPrice;
        private String title;

        public String getBanxing() {
            return banxing;
        }

        public String getCategoryTitle() {
            return categoryTitle;
        }

        public String getCover() {
            return cover;
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String gettPrice() {
            return tPrice;
        }

        public String getTitle() {
            return title;
        }
    }
}
