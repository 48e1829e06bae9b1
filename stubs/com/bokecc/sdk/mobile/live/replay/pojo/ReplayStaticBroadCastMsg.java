// Stand-in for the CC live SDK's ReplayStaticBroadCastMsg: a teacher's broadcast as stored with a replay.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticBroadCastMsg {
    private String content;
    private int time;

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
