/*
 * Read-only record of one video: cover, title, videocode, kejianurl, the string flags isEvaluation
 * and isfree, and an int lastposition that defaults to 0 when never set. The flags are strings, so
 * checks on them use equals, not ==.
 */
package com.prisavan.bean;

public class MotionVideoData {
    private String cover;
    private String isEvaluation;
    private String isfree;
    private String kejianurl;
    private int lastposition;
    private String title;
    private String videocode;

    public String getCover() {
        return cover;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public String getIsfree() {
        return isfree;
    }

    public String getKejianurl() {
        return kejianurl;
    }

    public int getLastposition() {
        return lastposition;
    }

    public String getTitle() {
        return title;
    }

    public String getVideocode() {
        return videocode;
    }
}
