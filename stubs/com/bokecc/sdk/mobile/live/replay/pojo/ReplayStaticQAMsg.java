// Stand-in for the CC live SDK's ReplayStaticQAMsg: a question and its answer as stored with a replay.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticQAMsg {
    private String question;
    private String answer;
    private int time;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public int getTime() {
        return time;
    }
}
