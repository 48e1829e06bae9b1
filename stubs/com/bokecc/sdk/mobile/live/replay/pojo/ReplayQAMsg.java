// Stand-in for the CC live SDK's ReplayQAMsg: a question and its answer as handed to the app, ordered by time.
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.ArrayList;
import java.util.TreeSet;

public class ReplayQAMsg implements Comparable<ReplayQAMsg> {
    private String question;
    private String answer;
    private int time;

    public static TreeSet<ReplayQAMsg> toReplayQAMsgList(ArrayList<ReplayStaticQAMsg> msgs) {
        TreeSet<ReplayQAMsg> set = new TreeSet<>();
        for (ReplayStaticQAMsg s : msgs) {
            ReplayQAMsg msg = new ReplayQAMsg();
            msg.question = s.getQuestion();
            msg.answer = s.getAnswer();
            msg.time = s.getTime();
            set.add(msg);
        }
        return set;
    }

    /** By time, then by question. */
    @Override
    public int compareTo(ReplayQAMsg o) {
        if (time != o.time) {
            return time < o.time ? -1 : 1;
        }
        return String.valueOf(question).compareTo(String.valueOf(o.question));
    }
}
