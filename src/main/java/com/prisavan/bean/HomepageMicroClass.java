/*
 * Describes one video item with cover images, counters, share text and a video code. It implements
 * Serializable and holds only String and int fields, so it can be written with Java serialization.
 * A few members have setters and the rest are read-only.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class HomepageMicroClass implements Serializable {
    private String cover;
    private String fictLearnNum;
    /**
     * The int fields default to 0 when never set, whereas string counts such as fictLearnNum and
     * playNum default to null, so callers must handle both forms.
     */
    private int fictStarNum;
    private String id;
    private int isLike;
    private int likeNum;
    private String moduleId;
    private String playNum;
    private String shareImg;
    private String shareTitle;
    private String timelength;
    private String title;
    private String verticalCover;
    private String videocode;

    public String getCover() {
        return cover;
    }

    public String getFictLearnNum() {
        return fictLearnNum;
    }

    public int getFictStarNum() {
        return fictStarNum;
    }

    public void setFictStarNum(int fictStarNum) {
        this.fictStarNum = fictStarNum;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsLike() {
        return isLike;
    }

    /**
     * Together with setLikeNum and setFictStarNum, this lets the like state and counts be changed
     * in place on an existing instance; every holder of that reference sees the new values.
     */
    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getPlayNum() {
        return playNum;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getTimelength() {
        return timelength;
    }

    public String getTitle() {
        return title;
    }

    public String getVerticalCover() {
        return verticalCover;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }
}
