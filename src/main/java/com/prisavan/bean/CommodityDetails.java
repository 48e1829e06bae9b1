/*
 * Holds one commodity's details: prices, flags, share texts, timing fields and a list of nested
 * helper entries. Every outer field has a getter, but the only outer setter is setIsBuy, so isBuy
 * is the one outer value code can change after the object is filled. Most flags, such as isBuy and
 * isShowFree, are Strings, while isActivity, needHelpNum and rest are ints, so each has to be
 * compared in its own type. No field is given a value here, so an unset String reads as null and
 * an unset int as 0.
 */
package com.prisavan.bean;

import java.util.List;

public class CommodityDetails {
    private String activityIcon;
    private String activityTag;
    private String banzhurenDescribe;
    private String banzhurenLabelTitle;
    private String banzhurenQrcodeTitle;
    private String banzhurenQrcodeUrl;
    private String banzhurenwx;
    private String categoryId;
    /**
     * The proportion is kept as text, so any arithmetic on it needs parsing, and a null or
     * non-numeric value has to be handled first.
     */
    private String commissionProportion;
    private String contains;
    /**
     * costPrice, goodsPrice and price are all text, so a comparison or a sum needs each one
     * parsed, and the caller must handle a null value.
     */
    private String costPrice;
    private String courseDetail;
    private String courseId;
    private String courseName;
    private String coverUrl;
    private String description;
    private String endtime;
    private String expirationDate;
    /**
     * This list stays null until something assigns it, so callers must check it before iterating.
     */
    private List<freeGetHelpListBean> freeGetHelpList;
    private String freeGetShareIcon;
    private String freeGetShareSubTitle;
    private String freeGetShareTitle;
    private String freeGetShareUrl;
    private String goodsPrice;
    private String id;
    /**
     * This flag is an int, unlike the String flags around it, and reads 0 when unset.
     */
    private int isActivity;
    private String isBuy;
    private String isBuyMember;
    private String isJoinExtension;
    private String isLimited;
    private String isOpenFreeGet;
    private String isShowBanzhuren;
    private String isShowFree;
    private String isUnit;
    private String longTitle;
    private String memberType;
    /**
     * This count is an int that reads 0 when no value was set.
     */
    private int needHelpNum;
    private String preheatHour;
    private String price;
    /**
     * This is a primitive int, so a missing value cannot be told apart from a real 0.
     */
    private int rest;
    private String salesVolume;
    private String starttime;
    private String state;
    private String title;
    private String type;
    private String uDesk;
    private String zfActivityId;

    public String getActivityIcon() {
        return activityIcon;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public String getBanzhurenDescribe() {
        return banzhurenDescribe;
    }

    public String getBanzhurenLabelTitle() {
        return banzhurenLabelTitle;
    }

    public String getBanzhurenQrcodeTitle() {
        return banzhurenQrcodeTitle;
    }

    public String getBanzhurenQrcodeUrl() {
        return banzhurenQrcodeUrl;
    }

    public String getBanzhurenwx() {
        return banzhurenwx;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCommissionProportion() {
        return commissionProportion;
    }

    public String getContains() {
        return contains;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getCourseDetail() {
        return courseDetail;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * The getter returns the held list itself, not a copy, so edits made through it change this
     * object.
     */
    public List<freeGetHelpListBean> getFreeGetHelpList() {
        return freeGetHelpList;
    }

    public String getFreeGetShareIcon() {
        return freeGetShareIcon;
    }

    public String getFreeGetShareSubTitle() {
        return freeGetShareSubTitle;
    }

    public String getFreeGetShareTitle() {
        return freeGetShareTitle;
    }

    public String getFreeGetShareUrl() {
        return freeGetShareUrl;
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

    public String getIsBuy() {
        return isBuy;
    }

    /**
     * This is the only outer setter, which lets code overwrite isBuy after loading.
     */
    public void setIsBuy(String isBuy) {
        this.isBuy = isBuy;
    }

    public String getIsBuyMember() {
        return isBuyMember;
    }

    public String getIsJoinExtension() {
        return isJoinExtension;
    }

    public String getIsLimited() {
        return isLimited;
    }

    public String getIsOpenFreeGet() {
        return isOpenFreeGet;
    }

    public String getIsShowBanzhuren() {
        return isShowBanzhuren;
    }

    public String getIsShowFree() {
        return isShowFree;
    }

    public String getIsUnit() {
        return isUnit;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public String getMemberType() {
        return memberType;
    }

    public int getNeedHelpNum() {
        return needHelpNum;
    }

    public String getPreheatHour() {
        return preheatHour;
    }

    public String getPrice() {
        return price;
    }

    public int getRest() {
        return rest;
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

    public String getType() {
        return type;
    }

    /**
     * The lower-case u follows the field name uDesk, so callers use getuDesk rather than getUDesk.
     */
    public String getuDesk() {
        return uDesk;
    }

    public String getZfActivityId() {
        return zfActivityId;
    }

    /**
     * This is the entry type for freeGetHelpList, and its lower-case class name is kept as it
     * stands. Its icon can only be read, while showIcon can also be changed.
     */
    public static class freeGetHelpListBean {
        private String icon;
        private boolean showIcon;

        public String getIcon() {
            return icon;
        }

        public boolean isShowIcon() {
            return showIcon;
        }

        /**
         * This switches showIcon on one entry after loading, leaving that entry's icon as it was.
         */
        public void setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
        }
    }
}
