/*
 * Middle level of the video list tree, holding VideolistThree children in twolist. It adds an
 * expland flag alongside the down and ischeck flags, all of them mutable. isbuy and isfree are
 * ints with getters only, and cover, title and vid are read-only, so only the flags, the label and
 * the child list can change after loading.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VideolistTwo implements Serializable {
    private String cover;
    private boolean down;
    /**
     * Separate from down and ischeck; it starts false and changes only through setExpland.
     */
    private boolean expland;
    private int isbuy;
    private boolean ischeck;
    private int isfree;
    private String title;
    private String two;
    /**
     * Null until it is set; callers iterating it need to handle that.
     */
    private List<VideolistThree> twolist;
    private String vid;

    public String getCover() {
        return cover;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isExpland() {
        return expland;
    }

    public void setExpland(boolean expland) {
        this.expland = expland;
    }

    public int getIsbuy() {
        return isbuy;
    }

    /**
     * Named ischeck(), matching VideolistOne and VideolistThree, not an is-prefixed getter.
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public int getIsfree() {
        return isfree;
    }

    public String getTitle() {
        return title;
    }

    public String getTwo() {
        return two;
    }

    public void setTwo(String two) {
        this.two = two;
    }

    public List<VideolistThree> getTwolist() {
        return twolist;
    }

    public void setTwolist(List<VideolistThree> twolist) {
        this.twolist = twolist;
    }

    public String getVid() {
        return vid;
    }
}
