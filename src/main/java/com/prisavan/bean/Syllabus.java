/*
 * Represents one course-schedule entry for live lessons: ids, names, room and source fields,
 * teacher details, free and watch-length flags, display date pieces, and start and end times kept
 * as text in yyyy-MM-dd HH:mm:ss form. Two parsers turn those texts into Date objects and throw on
 * bad input. Two formatters reduce them to HH:mm and fall back to the raw text on any failure.
 * getTimerHintDate builds on the parsers, comparing both times with the current clock to return a
 * countdown, a live marker or an ended marker, while every other member is a plain getter or
 * setter.
 */
package com.prisavan.bean;

import com.prisavan.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 首页课表
 */
public class Syllabus implements Serializable {
    /**
     * courseId :
     * courseName :
     * liveday :
     * livesource :
     * roomid :
     * title :
     * type : L  L直播中,P预告
     */
    private String courseId;
    private String courseName;
    private String liveday;
    private String livesource;
    private String roomid;
    private String title;
    private String type;
    private String channelNumber; //频道号，非空时为talk 课FM直播
    private String teacher;
    private String endTime;
    private String state;
    private String startTime;
    private String isfree_live;
    private String isfree_replay;
    private String watchtimelength_live;
    private String watchtimelength_vod;
    private String teachericon;
    private String livemodule_title;
    private String shortCourseName;
    private String haveKejian;
    private String liveYear;//课程展示位主键
    private String liveDate;//上课日期
    private String liveWeek;//周几,全形
    private String liveDuration;//上课时间

    private String termId; //堂数id

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public Date getEndDate() throws ParseException {
        // Builds a fresh formatter per call because SimpleDateFormat is not thread-safe. Parsing
        // is lenient by default, so an out-of-range field such as month 13 rolls over instead of
        // failing.
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDataFormat.parse(endTime);
    }

    /**
     * Parses, then reformats to HH:mm in the same default time zone, so a value ending in 21:05:30
     * yields "21:05".
     */
    public String getEndtime() {
        try {
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDate = simpleDataFormat.parse(endTime);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(endDate);
        } catch (Exception e) {
            e.printStackTrace();
            return endTime;
        }
    }

    public String getHaveKejian() {
        return haveKejian;
    }

    public String getIsfree_live() {
        return isfree_live;
    }

    public String getIsfree_replay() {
        return isfree_replay;
    }

    public String getLiveDate() {
        return liveDate;
    }

    public String getLiveDuration() {
        return liveDuration;
    }

    public String getLiveWeek() {
        return liveWeek;
    }

    public String getLiveYear() {
        return liveYear;
    }

    public String getLiveday() {
        return liveday;
    }

    public String getLivemodule_title() {
        return livemodule_title;
    }

    public String getLivesource() {
        return livesource;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getShortCourseName() {
        return shortCourseName;
    }

    public Date getStartDate() throws ParseException {
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDataFormat.parse(startTime);
    }

    /**
     * Same conversion as getEndtime applied to startTime, with the same raw-text fallback on
     * failure.
     */
    public String getStarttime() {
        try {
            SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date endDate = simpleDataFormat.parse(startTime);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            return sdf.format(endDate);
        } catch (Exception e) {
            e.printStackTrace();
            return startTime;
        }
    }

    public String getState() {
        return state;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public String getTermId() {
        return termId;
    }

    /**
     * 直播状态提示
     *
     * @return 未开始时为距开始的倒计时，直播中为 "1"，已结束为 "0"，时间无法解析时为 null
     */
    public String getTimerHintDate() {
        // Stays null if either time fails to parse, because the empty catch leaves it untouched.
        String timeHint = null;
        // Read once so all comparisons use the same instant.
        long now = System.currentTimeMillis();
        try {
            long startLong = getStartDate().getTime(); //开始
            long endLong = getEndDate().getTime(); //结束
            // Checked first, so a start equal to now still yields a countdown of zero milliseconds
            // rather than the live marker.
            if (startLong >= now) { //开始时间在当前时间之后
                // Milliseconds until start: a start 90 seconds ahead gives 90000, which
                // TimeUtils.formatDaysHms turns into the hint text.
                long times = startLong - now;
                timeHint = TimeUtils.formatDaysHms(times);
            } else if (endLong >= now) {
                timeHint = "1";
            } else if (now > endLong) {
                timeHint = "0";
            }
        } catch (Exception e) {

        }
        return timeHint;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getWatchtimelength_live() {
        return watchtimelength_live;
    }

    public String getWatchtimelength_vod() {
        return watchtimelength_vod;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * Stores text that getEndDate and getEndtime parse later; nothing is validated on set.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHaveKejian(String haveKejian) {
        this.haveKejian = haveKejian;
    }

    public void setIsfree_live(String isfree_live) {
        this.isfree_live = isfree_live;
    }

    public void setIsfree_replay(String isfree_replay) {
        this.isfree_replay = isfree_replay;
    }

    public void setLiveDate(String liveDate) {
        this.liveDate = liveDate;
    }

    public void setLiveDuration(String liveDuration) {
        this.liveDuration = liveDuration;
    }

    public void setLiveWeek(String liveWeek) {
        this.liveWeek = liveWeek;
    }

    public void setLiveYear(String liveYear) {
        this.liveYear = liveYear;
    }

    public void setLiveday(String liveday) {
        this.liveday = liveday;
    }

    public void setLivemodule_title(String livemodule_title) {
        this.livemodule_title = livemodule_title;
    }

    public void setLivesource(String livesource) {
        this.livesource = livesource;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public void setShortCourseName(String shortCourseName) {
        this.shortCourseName = shortCourseName;
    }

    /**
     * Same as setEndTime for startTime: no validation until a getter parses it.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setTeachericon(String teachericon) {
        this.teachericon = teachericon;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWatchtimelength_live(String watchtimelength_live) {
        this.watchtimelength_live = watchtimelength_live;
    }

    public void setWatchtimelength_vod(String watchtimelength_vod) {
        this.watchtimelength_vod = watchtimelength_vod;
    }
}
