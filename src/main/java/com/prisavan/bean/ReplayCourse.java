/*
 * Holds a single replay or live course record that Gson builds from JSON through parseJson,
 * mapping JSON keys onto the private fields by name. getStartDate joins date and starttime into
 * one parseable timestamp. isPlaying is a separate flag set through setPlaying.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReplayCourse implements Serializable {
    /**
     * A new Gson instance per call maps JSON keys to fields by their exact Java names, so keys
     * must read "isfree_replay", "chatroomid" and so on; malformed JSON makes Gson throw.
     */
    public static ReplayCourse parseJson(String json){
        return new Gson().fromJson(json,ReplayCourse.class);
    }

    private String channelnumber;
    private String date;
    private String videocode;
    private String remark;
    private String title;
    private String videocover;
    private String starttime;
    private String endtime;
    private String state;
    private String chatroomid;
    private String chatroomtitle;
    /**
     * Replay and live free flags arrive as ints rather than strings, so the JSON values must be
     * numeric for Gson to map them.
     */
    private int isfree_replay;
    private int isfree_live;
    private String kejian;

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    /**
     * Not transient, so it travels with Java serialization, and Gson would also fill it if the
     * JSON has an "isPlaying" key.
     */
    private boolean isPlaying;
    public String getChannelnumber() {
        return channelnumber;
    }

    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
    /**
     * 自定义 由日期和开始时间解析出开始时间
     */
    public Date getStartDate() throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pattern needs seconds, so starttime is expected as "HH:mm" and ":00" is appended:
        // date "yyyy-MM-dd" plus starttime "19:30" gives "yyyy-MM-dd 19:30:00"; a null part turns
        // into the text "null" and parse throws ParseException.
        return sdf.parse(getDate() + " " + getStarttime() + ":00");
    }
    public void setDate(String date) {
        this.date = date;
    }

    public String getVideocode() {
        return videocode;
    }

    public void setVideocode(String videocode) {
        this.videocode = videocode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideocover() {
        return videocover;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }

    public String getChatroomtitle() {
        return chatroomtitle;
    }

    public void setChatroomtitle(String chatroomtitle) {
        this.chatroomtitle = chatroomtitle;
    }

    public int getIsfree_replay() {
        return isfree_replay;
    }

    public void setIsfree_replay(int isfree_replay) {
        this.isfree_replay = isfree_replay;
    }

    public int getIsfree_live() {
        return isfree_live;
    }

    public void setIsfree_live(int isfree_live) {
        this.isfree_live = isfree_live;
    }

    public String getKejian() {
        return kejian;
    }

    public void setKejian(String kejian) {
        this.kejian = kejian;
    }

}
