// Stand-in for the CC live SDK's ReplayStaticPageInfo: a slide page change as stored with a replay.
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.live.replay.callback.PageInfoCallback;

import java.util.ArrayList;

public class ReplayStaticPageInfo {
    private String docId;
    private int pageNum;
    private int time;

    /** The pages as handed to the app, in the same order. */
    public static ArrayList<ReplayPageInfo> toReplayPageInfoList(ArrayList<ReplayStaticPageInfo> pages,
                                                                 PageInfoCallback callback) {
        ArrayList<ReplayPageInfo> list = new ArrayList<>();
        for (ReplayStaticPageInfo p : pages) {
            list.add(new ReplayPageInfo(p.docId, p.pageNum, p.time));
        }
        return list;
    }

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
