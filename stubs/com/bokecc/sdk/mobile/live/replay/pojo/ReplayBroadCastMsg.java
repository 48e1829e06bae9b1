// Stand-in for the CC live SDK's ReplayBroadCastMsg: a teacher's broadcast as handed to the app.
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.ArrayList;

public class ReplayBroadCastMsg {
    private String content;
    private int time;

    public static ArrayList<ReplayBroadCastMsg> toReplayBroadCastMsgList(ArrayList<ReplayStaticBroadCastMsg> msgs) {
        ArrayList<ReplayBroadCastMsg> list = new ArrayList<>();
        for (ReplayStaticBroadCastMsg s : msgs) {
            ReplayBroadCastMsg msg = new ReplayBroadCastMsg();
            msg.content = s.getContent();
            msg.time = s.getTime();
            list.add(msg);
        }
        return list;
    }
}
