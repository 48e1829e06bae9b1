// Stand-in for the CC live SDK's ReplayStaticChatMsg: a chat message as stored with a replay.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticChatMsg {
    private String userName;
    private String avatar;
    private String content;
    private int time;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Seconds from the start of the replay. */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
