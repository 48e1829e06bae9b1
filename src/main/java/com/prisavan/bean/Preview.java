/*
 * Describes one scheduled session by a date string and separate start and end clock times, and
 * turns these into Dates for timing and ordering. The start and end getters join the date, a
 * space, the time and ":00", then parse the result. getTimerHintDateLately compares both instants
 * with the current clock. compareTo sorts previews by the start instant that getWatchTime yields.
 */
package com.prisavan.bean;

import com.prisavan.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Preview implements Serializable, Comparable<Preview> {
    private String channelnumber;
    private String chatroomid;
    private String chatroomtitle;
    private String date;
    private String endtime;
    private String icon;
    private String starttime;
    private String state;
    private String title;
    private String truename;

    public String getChannelnumber() {
        return this.channelnumber;
    }

    public String getChatroomid() {
        return this.chatroomid;
    }

    public String getChatroomtitle() {
        return this.chatroomtitle;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Concatenates date, a space, endtime and ":00", so endtime is read as hours and minutes; for
     * example "18:30" becomes 18:30:00 on that date. A null part turns into the text "null" and
     * fails with ParseException.
     */
    public Date getEndDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getDate() + " " + getEndtime() + ":00");
    }

    public String getEndtime() {
        return this.endtime;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * Built the same way as getEndDate, but from starttime.
     */
    public Date getStartDate() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getDate() + " " + getStarttime() + ":00");
    }

    public String getStarttime() {
        return this.starttime;
    }

    public String getState() {
        return this.state;
    }

    /**
     * Checks are made in order against one clock reading taken at entry. If the start is now or
     * later, it returns TimeUtils.formatCountdown of the time left. Once started but not past the
     * end it returns "1", and after the end "0". Example: a start 90 seconds ahead passes 90000 ms
     * to formatCountdown. If either date fails to parse, the exception is swallowed and the result
     * stays null.
     */
    public String getTimerHintDateLately() {
        long systemNow = System.currentTimeMillis();
        String data = null;
        try {
            long startTimeMillis = getStartDate().getTime();
            long endTimeMillis = getEndDate().getTime();
            if (startTimeMillis >= systemNow) {
                data = TimeUtils.formatCountdown(startTimeMillis - systemNow);
            } else if (endTimeMillis >= systemNow) {
                data = "1";
            } else if (systemNow > endTimeMillis) {
                data = "0";
            }
        } catch (Exception e) {
        }
        return data;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTruename() {
        return this.truename;
    }

    /**
     * Parses date plus starttime with :00 appended as the seconds. If parsing fails, this falls
     * back to the current time. The method therefore never returns null.
     */
    public Date getWatchTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currDate = null;
        try {
            currDate = format.parse(getDate() + " " + getStarttime() + ":00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return currDate == null ? new Date() : currDate;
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

    public void setDate(String date) {
        this.date = date;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    /**
     * Orders previews by getWatchTime ascending, so an earlier start sorts first. Each comparison
     * reparses the strings. A preview whose start cannot be parsed takes the current time, so it
     * sorts relative to others by the moment of comparison.
     */
    @Override
    public int compareTo(Preview preview) {
        int result;
        if (preview.getWatchTime() == null) {
            return 1;
        }
        Date second = preview.getWatchTime();
        if (getWatchTime() == null) {
            result = -1;
        } else {
            result = getWatchTime().compareTo(second);
        }
        return result;
    }
}
