// Stand-in for the CC live SDK's ReplayStaticPracticeMsg: an in-class practice as stored with a replay.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticPracticeMsg {
    private String id;
    private int time;

    public String getId() {
        return id;
    }

    public int getTime() {
        return time;
    }
}
