// Stand-in for the CC live SDK's ReplayPracticeInfo: an in-class practice as handed to the app.
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.ArrayList;

public class ReplayPracticeInfo {
    private String id;
    private int time;

    public static ArrayList<ReplayPracticeInfo> toReplayPracticeList(ArrayList<ReplayStaticPracticeMsg> msgs) {
        ArrayList<ReplayPracticeInfo> list = new ArrayList<>();
        for (ReplayStaticPracticeMsg s : msgs) {
            ReplayPracticeInfo info = new ReplayPracticeInfo();
            info.id = s.getId();
            info.time = s.getTime();
            list.add(info);
        }
        return list;
    }
}
