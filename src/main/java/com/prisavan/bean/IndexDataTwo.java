/*
 * Groups two item types under one outer class that has no fields or methods, so it serves only as
 * a namespace. Both nested classes are static, so they are created without an IndexDataTwo
 * instance, and both expose read-only getters over private fields.
 */
package com.prisavan.bean;

public class IndexDataTwo {

    /**
     * Describes one commodity entry; price and limitedNum are strings, so any arithmetic on them
     * needs parsing first, for example Double.parseDouble on a price of "19.9" gives 19.9.
     */
    public static class commodityList {
        private String courseId;
        private String coverUrl;
        private String id;
        private String limitedNum;
        private String longTitle;
        private String price;
        private String title;

        public String getCourseId() {
            return courseId;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getId() {
            return id;
        }

        public String getLimitedNum() {
            return limitedNum;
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
    }

    /**
     * Describes one video entry with activity and time fields; isActivity is the only int and
     * defaults to 0, while starttime, endtime and preheatHour are strings in whatever format they
     * were stored.
     */
    public static class videoList {
        private String activityTag;
        private String courseId;
        private String coverUrl;
        private String endtime;
        private String goodsPrice;
        private String grade;
        private String id;
        private int isActivity;
        private String longTitle;
        private String memberType;
        private String module;
        private String preheatHour;
        private String price;
        private String salesVolume;
        private String starttime;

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

        public String getGrade() {
            return grade;
        }

        public String getId() {
            return id;
        }

        public int getIsActivity() {
            return isActivity;
        }

        public String getLongTitle() {
            return longTitle;
        }

        public String getMemberType() {
            return memberType;
        }

        public String getModule() {
            return module;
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
    }
}
