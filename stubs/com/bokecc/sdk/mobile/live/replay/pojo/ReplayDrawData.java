// Stand-in for the CC live SDK's ReplayDrawData: a stroke drawn on a slide page (no page: drawn on all).
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayDrawData {
    private String docId;
    private int pageNum;
    private int time;
    private String data;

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
