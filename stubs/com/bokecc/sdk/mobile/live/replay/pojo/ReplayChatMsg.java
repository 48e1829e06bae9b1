// Stand-in for the CC live SDK's ReplayChatMsg: a replay chat message as handed to the app; also the comparator that
// orders them by time.
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ReplayChatMsg implements Comparator<ReplayChatMsg> {
    private String userName;
    private String avatar;
    private String content;
    private int time;

    public static List<ReplayChatMsg> toReplayChatMsgList(List<ReplayStaticChatMsg> staticMsgs) {
        List<ReplayChatMsg> list = new ArrayList<>();
        for (ReplayStaticChatMsg s : staticMsgs) {
            ReplayChatMsg msg = new ReplayChatMsg();
            msg.userName = s.getUserName();
            msg.avatar = s.getAvatar();
            msg.content = s.getContent();
            msg.time = s.getTime();
            list.add(msg);
        }
        return list;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    /** Seconds from the start of the replay. */
    public int getTime() {
        return time;
    }

    /** By time, then by content. */
    @Override
    public int compare(ReplayChatMsg a, ReplayChatMsg b) {
        if (a.time != b.time) {
            return a.time < b.time ? -1 : 1;
        }
        return String.valueOf(a.content).compareTo(String.valueOf(b.content));
    }
}
