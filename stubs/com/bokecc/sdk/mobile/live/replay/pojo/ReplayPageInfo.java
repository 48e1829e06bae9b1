// Stand-in for the CC live SDK's ReplayPageInfo: a slide page change as handed to the app.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayPageInfo {
    private final String docId;
    private final int pageNum;
    private final int time;

    ReplayPageInfo(String docId, int pageNum, int time) {
        this.docId = docId;
        this.pageNum = pageNum;
        this.time = time;
    }
}
