/*
 * Holds one live session for preview display as raw strings. From them it derives parsed start and
 * end Dates, a teacher name with one word removed, and a status hint based on the current time.
 * getStartDate and getEndDate feed both timer hint methods, which share the same branch logic. The
 * class is Serializable and every field is a String, so no other types are involved when it is
 * serialized.
 */
package com.prisavan.bean;

import com.prisavan.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 直播预习
 */
public class LivePreview implements Serializable {

    /**
     * Parsed by getEndDate after every '.0' is removed; expected as yyyy-MM-dd HH:mm:ss.
     */
    private String endTime;
    private String roomid;
    private String livemodule_title;
    private String teachericon;
    private String type;
    private String isfree_live;
    private String courseId;
    private String livesource;
    private String teacher;
    private String isfree_replay;
    private String watchtimelength_live;
    private String shortCourseName;
    private String startTime;
    private String courseName;
    private String channelNumber;
    private String liveday;
    private String liveDuration;
    private String termId;
    private String title;
    private String state;

    private String watchtimelength_vod;

    private String liveYear;
    private String liveWeek;
    private String liveDate;
    private String haveKejian;

    public String getEndTime() {
        return endTime;
    }


    /**
     * Each call builds its own SimpleDateFormat in the default time zone. A null endTime throws
     * NullPointerException, and text that does not match the pattern throws ParseException.
     */
    public Date getEndDate() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(getEndTime().replace(".0",""));// 直播结束时间 格式化
    }

    public String getRoomid() {
        return roomid;
    }

    public String getLivemodule_title() {
        return livemodule_title;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public String getType() {
        return type;
    }

    public String getIsfree_live() {
        return isfree_live;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getLivesource() {
        return livesource;
    }

    /**
     * Removes every occurrence of 老师 from the returned name, so X老师 becomes X, while the stored
     * field keeps the full text. Throws NullPointerException when teacher was never set.
     */
    public String getTeacher() {
        return teacher.replace("老师", "");
    }

    public String getIsfree_replay() {
        return isfree_replay;
    }

    public String getWatchtimelength_live() {
        return watchtimelength_live;
    }

    public String getShortCourseName() {
        return shortCourseName;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Same parsing as getEndDate, applied to startTime; trailing '.0' is dropped first.
     */
    public Date getStartDate() throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(getStartTime().replace(".0",""));// 直播开始时间 格式化
    }

    public String getCourseName() {
        return courseName;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getLiveday() {
        return liveday;
    }

    public String getLiveDuration() {
        return liveDuration;
    }

    public String getTermId() {
        return termId;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setLivemodule_title(String livemodule_title) {
        this.livemodule_title = livemodule_title;
    }

    public void setTeachericon(String teachericon) {
        this.teachericon = teachericon;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsfree_live(String isfree_live) {
        this.isfree_live = isfree_live;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setIsfree_replay(String isfree_replay) {
        this.isfree_replay = isfree_replay;
    }

    public void setWatchtimelength_live(String watchtimelength_live) {
        this.watchtimelength_live = watchtimelength_live;
    }

    public void setShortCourseName(String shortCourseName) {
        this.shortCourseName = shortCourseName;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setLiveday(String liveday) {
        this.liveday = liveday;
    }

    public void setLiveDuration(String liveDuration) {
        this.liveDuration = liveDuration;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLiveYear() {
        return liveYear;
    }

    public String getLiveWeek() {
        return liveWeek;
    }

    public String getLiveDate() {
        return liveDate;
    }

    public void setLiveYear(String liveYear) {
        this.liveYear = liveYear;
    }

    public void setLiveWeek(String liveWeek) {
        this.liveWeek = liveWeek;
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }


    public String getWatchtimelength_vod() {
        return watchtimelength_vod;
    }

    public void setWatchtimelength_vod(String watchtimelength_vod) {
        this.watchtimelength_vod = watchtimelength_vod;
    }

    public String getHaveKejian() {
        return  haveKejian;
    }

    public void setHaveKejian(String haveKejian) {
        this.haveKejian = haveKejian;
    }

    /**
     * Returns the TimeUtils.formatCountdown text while the start is now or later, "1" while now
     * lies between start and end inclusive, "0" after the end, and null when either date fails to
     * parse. Unlike LiveListData.VipListBean, it adds no prefix for sessions within 24 hours.
     */
    public String getTimerHintDateLately() {
        long TimeNow = System.currentTimeMillis();
        long startTimeLong = 0;
        long endTimeLong = 0;
        String hintDate = null;
        try {
            // Start is parsed first; an exception from either parse skips every branch and leaves
            // hintDate null.
            startTimeLong = getStartDate().getTime();
            endTimeLong = getEndDate().getTime();
            if(startTimeLong >= TimeNow)// 直播开始时间大于当前时间
            {
                // Milliseconds left until the start, never negative in this branch; a start 90
                // seconds away gives 90000.
                long startTimeLongHint = startTimeLong - TimeNow;
                hintDate =TimeUtils.formatCountdown(startTimeLongHint);// 倒计时样式
            }
            else if(endTimeLong >= TimeNow)//直播开始时间小于当前时间
            {
                hintDate = "1";
            }
            else if(TimeNow > endTimeLong)
            {
                // Reached only when endTimeLong < TimeNow, so the test above always passes here.
                hintDate = "0";
            }
        } catch (Exception e) {
        }
        return hintDate;
    }

    /**
     * Same branches and results as getTimerHintDateLately, recomputed against the clock on each
     * call; nothing here limits the result to the current day.
     */
    public String getTimerHintDateToday() {
        long TimeNow = System.currentTimeMillis();
        long startTimeLong = 0;
        long endTimeLong = 0;
        String hintDate = null;
        try {
            startTimeLong = getStartDate().getTime();
            endTimeLong = getEndDate().getTime();
            if(startTimeLong >= TimeNow)// 直播开始时间大于当前时间
            {
                long startTimeLongHint = startTimeLong - TimeNow;
                hintDate =TimeUtils.formatCountdown(startTimeLongHint);// 倒计时样式
            }
            else if(endTimeLong >= TimeNow)//直播开始时间小于当前时间
            {
                hintDate = "1";
            }
            else if(TimeNow > endTimeLong)
            {
                hintDate = "0";
            }
        } catch (Exception e) {
        }
        return hintDate;
    }
}
