/*
 * Holds one scheduled live course as read from JSON with Gson, and turns its separate date and
 * clock-time strings into Date values, a status string for countdown display and a stream address.
 * getStartDate and getEndDate each join date with starttime or endtime and append ":00" before
 * parsing with the yyyy-MM-dd HH:mm:ss pattern. The two timer methods call both parsers and
 * compare the results with the current clock. getLiveAddress uses the ready-made livestream_flv
 * when it has text, and otherwise builds an address from the three aly_ fields.
 */
package com.prisavan.bean;

import android.text.TextUtils;

import com.prisavan.utils.TimeUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 直播课程
 */
public class LiveCourse implements Serializable {
    /**
     * 序列化版本标示
     */
    private static final long serialVersionUID = -8540544931008641682L;

    /**
     * 课件
     */
    private String kejian;
    /**
     * 标题
     */
    private String title;
    
    /**
     * 标题
     */
    private String chatroomtitle;

    /**
     * 视频封面
     */
    private String videocover;

    /**
     * 开始时间
     */
    private String starttime;

    /**
     * 结束时间
     */
    private String endtime;

    /**
     * 说明
     */
    private String remark;

    /**
     * 日期
     */
    private String date;

    /**
     * 直播室id
     */
    private String chatroomid;
    
    /**
     * 频道号
     */
    private String channelnumber;
    
    /**
     * 是否免费直播
     */
    private int isfree_live;

    /**
     * getLiveAddress uses this value as-is whenever it is neither null nor ""; only then are the
     * three aly_ fields below ignored.
     */
    private String livestream_flv;
    /**
     * The three aly_ values are joined with "/" by getLiveAddress without any check, so a null one
     * is written into the address as the text "null".
     */
    private String aly_domain;
    private String aly_appname;
    private String aly_streamname;

    public String getAly_appname() {
        return aly_appname;
    }

    public String getAly_domain() {
        return aly_domain;
    }

    public String getAly_streamname() {
        return aly_streamname;
    }

    public String getChannelnumber() {
        return channelnumber;
    }

    public String getChatroomid() {
        return chatroomid;
    }

    public String getChatroomtitle() {
        return chatroomtitle;
    }

    public String getDate() {
        return date;
    }

    /**
     * Builds "<date> <endtime>:00", so endtime "21:00" becomes "<date> 21:00:00". If endtime
     * already carries seconds, "21:00:00:00" still parses, because DateFormat.parse(String) may
     * stop before the end and ignores the extra ":00". A null date or endtime yields text starting
     * or containing "null", which throws ParseException. The pattern has no zone, so the device's
     * default time zone applies. A new SimpleDateFormat is made on each call, so no formatter
     * instance is shared between threads.
     */
    public Date getEndDate() throws ParseException {
        String string = this.date + " " + endtime + ":00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(string);
    }
    public String getEndtime() {
        return endtime;
    }



    public int getIsfree_live() {
        return isfree_live;
    }

    /**
     * Declared as int, so when the value is absent it stays at the default 0.
     */
    public int getIsfree_replay() {
        return isfree_replay;
    }


    /**
     * 是否免费回放
     */
    private int isfree_replay;

    public String getKejian() {

        return kejian;
    }

    /**
     * Example: with livestream_flv empty, aly_domain "D", aly_appname "A" and aly_streamname "S",
     * the result is "D/A/S_lud.flv". No scheme is added and no slash is trimmed, so whatever
     * aly_domain holds becomes the start of the address. TextUtils.isEmpty is true for both null
     * and "", and either case selects the built address.
     */
    public String getLiveAddress() {
        String url = "";
        if (!TextUtils.isEmpty(livestream_flv)) {
            url = livestream_flv;
        } else {
            url = aly_domain + "/" +aly_appname+"/"+aly_streamname+"_lud.flv";
        }
        return url;
    }

    public String getLivestream_flv() {
        return livestream_flv;
    }

    public String getRemark() {
        return remark;
    }


    /**
     * Works like getEndDate but uses starttime, so starttime is expected as HH:mm; for example
     * "19:30" becomes "<date> 19:30:00".
     */
    public Date getStartDate() throws ParseException {
        String string = this.date + " " + starttime + ":00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(string);
    }
    public String getStarttime() {
        return starttime;
    }

    /**
     * 最近课程表倒计时
     */
    public String getTimerHintDateLately() {
        // The clock is read once, so all three comparisons use the same instant. If start is
        // 90,000 ms ahead, the result is formatCountdown(90000). If start has passed but end has
        // not, the result is "1". If both have passed, the result is "0". Because the test is
        // start >= now, a course that starts at exactly this moment gets a countdown of 0. Any
        // parse failure is caught and swallowed, which leaves the result as null, so callers must
        // handle null.
        long currentTimeMillis = System.currentTimeMillis();
        long start = 0;
        long end = 0;

        String timerString = null;
        try {
            start = getStartDate().getTime();
            end = getEndDate().getTime();
            if (start >= currentTimeMillis) {
                timerString = TimeUtils.formatCountdown(start - currentTimeMillis);
            } else if (end >= currentTimeMillis) {
                timerString = "1";
            } else if (currentTimeMillis > end) {
                timerString = "0";
            }
        } catch (Exception e) {
        }
        return timerString;
    }

    /**
     * Gives the same three-way result as getTimerHintDateLately, with "1", "0" and null meaning
     * the same things. The only difference is that a pending start is formatted by
     * TimeUtils.formatHms instead of formatCountdown.
     */
    public String getTimerHintDateToday() {
        long currentTimeMillis = System.currentTimeMillis();
        long start = 0;
        long end = 0;

        String timerString = null;
        try {
            start = getStartDate().getTime();
            end = getEndDate().getTime();
            if (start >= currentTimeMillis) {
                timerString = TimeUtils.formatHms(start - currentTimeMillis);
            } else if (end >= currentTimeMillis) {
                timerString = "1";
            } else if (currentTimeMillis > end) {
                timerString = "0";
            }
        } catch (Exception e) {
        }
        return timerString;
    }

    public String getTitle() {
        return title;
    }
    
    public String getVideocover() {
        return videocover;
    }
    
    /**
     * A new Gson is built on each call. With Gson's default naming, JSON keys must match the field
     * names exactly as written, such as isfree_live or aly_streamname. Keys that match no field
     * are dropped, and fields with no matching key keep their defaults.
     */
    public static LiveCourse parseJson(String json) {
        return new Gson().fromJson(json, LiveCourse.class);
    }
    public void setAly_appname(String aly_appname) {
        this.aly_appname = aly_appname;
    }
    public void setAly_domain(String aly_domain) {
        this.aly_domain = aly_domain;
    }
    public void setAly_streamname(String aly_streamname) {
        this.aly_streamname = aly_streamname;
    }
    public void setChannelnumber(String channelnumber) {
        this.channelnumber = channelnumber;
    }
    public void setChatroomid(String chatroomid) {
        this.chatroomid = chatroomid;
    }
    public void setChatroomtitle(String chatroomtitle) {
        this.chatroomtitle = chatroomtitle;
    }
    
    /**
     * The value must be in yyyy-MM-dd form for getStartDate and getEndDate to parse it, because it
     * is placed directly in front of the clock time.
     */
    public void setDate(String date) {
        this.date = date;
    }
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setIsfree_live(int isfree_live) {
        this.isfree_live = isfree_live;
    }

    public void setIsfree_replay(int isfree_replay) {
        this.isfree_replay = isfree_replay;
    }

    public void setKejian(String kejian) {
        this.kejian = kejian;
    }

    public void setLivestream_flv(String livestream_flv) {
        this.livestream_flv = livestream_flv;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Stored unchecked; a value that does not fit HH:mm only fails later, when the timer methods
     * swallow the ParseException and return null.
     */
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

}
