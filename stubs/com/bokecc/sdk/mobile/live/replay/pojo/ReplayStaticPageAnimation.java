// Stand-in for the CC live SDK's ReplayStaticPageAnimation: an animation step on a slide page.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticPageAnimation {
    private String docId;
    private int pageNum;
    private int step;
    private int time;

    public String getDocId() {
        return docId;
    }

    public int getPageNum() {
        return pageNum;
    }

    /** Seconds from the start of the replay. */
    public int getTime() {
        return time;
    }
}
