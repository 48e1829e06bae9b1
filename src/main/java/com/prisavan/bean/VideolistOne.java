/*
 * Top level of a three-level video list. Each VideolistOne holds VideolistTwo items, and each of
 * those holds VideolistThree items. All three classes implement Serializable, so one object
 * carries the whole tree when serialized, as long as the list implementations used are
 * serializable too. The check flag, progress text, label and child list can be changed after
 * loading; cover, title and vid only have getters.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class VideolistOne implements Serializable {
    private String cover;
    /**
     * UI check state, changed through setIscheck; it starts false.
     */
    private boolean ischeck;
    private String jindu;
    private String one;
    /**
     * Child level; it stays null until it is set or filled from outside.
     */
    private List<VideolistTwo> onelist;
    private String title;
    private String vid;

    public String getCover() {
        return cover;
    }

    /**
     * Accessor is ischeck(), not isIscheck(), so callers must use this exact name.
     */
    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }

    public String getJindu() {
        return jindu;
    }

    public void setJindu(String jindu) {
        this.jindu = jindu;
    }

    public String getOne() {
        return one;
    }

    public void setOne(String one) {
        this.one = one;
    }

    public List<VideolistTwo> getOnelist() {
        return onelist;
    }

    public void setOnelist(List<VideolistTwo> onelist) {
        this.onelist = onelist;
    }

    public String getTitle() {
        return title;
    }

    public String getVid() {
        return vid;
    }
}
