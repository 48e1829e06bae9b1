/*
 * Leaf level of the video list tree, under VideolistTwo. It holds two boolean UI flags, down and
 * ischeck, and three int fields, isbuy, isfree and state. Every field has a setter, so an item can
 * be built entirely by code. state has no getter here.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class VideolistThree implements Serializable {
    private String cover;
    private boolean down;
    private int isbuy;
    /**
     * Read back through ischeck() rather than an is-prefixed getter.
     */
    private boolean ischeck;
    private int isfree;
    /**
     * Write-only through this class: setState stores it, but no method returns it.
     */
    private int state;
    private String title;
    private String vid;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public int getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public int getIsfree() {
        return isfree;
    }

    public void setIsfree(int isfree) {
        this.isfree = isfree;
    }

    /**
     * The stored value cannot be read back through this class.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
