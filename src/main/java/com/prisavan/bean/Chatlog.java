package com.prisavan.bean;

/**
 * One chat message: its text, the sender's nickname and icon URL, a teach flag and a long
 * timestamp.
 */
public class Chatlog {
    private String chatcontent;
    private String icourl;
    private String nickname;
    private boolean teach;
    private long timestamp;

    public String getChatcontent() {
        return chatcontent;
    }

    public void setChatcontent(String chatcontent) {
        this.chatcontent = chatcontent;
    }

    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isTeach() {
        return teach;
    }

    public void setTeach(boolean teach) {
        this.teach = teach;
    }

    /**
     * timestamp has a setter but no getter, so a time written here cannot be read back through
     * this class. teach stays false until setTeach runs.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
