package com.prisavan.bean;

import java.util.List;

/**
 * Describes a coupon page: its title, type, state, use state, notice, end time and background
 * image, plus three lists of coupons, invite courses and recommended goods. Every member is a
 * getter with no setter, so the object is read-only, and each list may be null. The three nested
 * types share no base type, so entries from inviteList and recommendList cannot pass through the
 * same code.
 */
public class CollectCouponsData {
    private String backgroundUrl;
    /**
     * couponListBean starts with a lowercase letter, unlike the other nested types, and must be
     * referenced with that exact spelling.
     */
    private List<couponListBean> couponList;
    private String endTime;
    private List<InviteListBean> inviteList;
    private String notice;
    private List<RecommendListBean> recommendList;
    /**
     * state and useState at this level are independent of each coupon's own useState; neither one
     * sets the other.
     */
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

    /**
     * An invite course gives costPrice and salesVolume as strings, plus a memberSysId and
     * description. Unlike RecommendListBean, it has no price field.
     */
    public static class InviteListBean {
        private String costPrice;
        private String courseId;
        private String cover;
        private String description;
        private String memberSysId;
        private String salesVolume;
        private String title;

        public String getCostPrice() {
            return costPrice;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCover() {
            return cover;
        }

        public String getDescription() {
            return description;
        }

        public String getMemberSysId() {
            return memberSysId;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * A recommended item has both title and longTitle, and uses coverUrl where invite courses use
     * cover, so code showing both kinds must read different getters.
     */
    public static class RecommendListBean {
        private String courseId;
        private String coverUrl;
        private String id;
        private String longTitle;
        private String price;
        private String salesVolume;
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

        public String getLongTitle() {
            return longTitle;
        }

        public String getPrice() {
            return price;
        }

        public String getSalesVolume() {
            return salesVolume;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * discountMoney and needMoney stay strings, so any arithmetic with them, such as subtracting a
     * discount from a total, needs parsing and null handling by the caller.
     */
    public static class couponListBean {
        private String commodityScope;
        private String discountMoney;
        private String endtime;
        private String needMoney;
        private String title;
        private String useState;

        public String getCommodityScope() {
            return commodityScope;
        }

        public String getDiscountMoney() {
            return discountMoney;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getNeedMoney() {
            return needMoney;
        }

        public String getTitle() {
            return title;
        }

        public String getUseState() {
            return useState;
        }
    }
}
