/*
 * Holds a paged list response: a status code and message, two counts, and a list of VipListBean
 * entries, each carrying the strings of one live session. The outer fields are plain properties
 * that are filled and read one at a time through accessors. Each entry turns its startTime and
 * endTime strings into Date values with getStartDate and getEndDate. getTimerHintDateLately
 * compares those instants with the system clock to pick a display hint. Each parse builds its own
 * formatter, and entries share no state.
 */
package com.prisavan.bean;

import com.prisavan.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 直播列表
 */
public class LiveListData {

    private int errcode;
    private String errmsg;
    private int total;
    private int pageCount;
    /**
     * getVip_list returns this same list object, not a copy, so changes made through the getter
     * show up here; it stays null until setVip_list is called.
     */
    private List<VipListBean> vip_list;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getTotal() {
        return total;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<VipListBean> getVip_list() {
        return vip_list;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setVip_list(List<VipListBean> vip_list) {
        this.vip_list = vip_list;
    }

    /**
     * One live session entry. Every field keeps the raw string it was set with; only the two date
     * helpers and getTimerHintDateLately interpret any of them.
     */
    public static class VipListBean {

        /**
         * Expected as yyyy-MM-dd HH:mm:ss, optionally followed by .0, because getEndDate strips
         * that suffix before parsing.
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
        private String liveYear;
        private String liveWeek;
        private String liveDate;
        private String state;
        private String watchtimelength_vod;
        private String haveKejian;

        public String getEndTime() {
            return endTime;
        }

        /**
         * Parses endTime in the device's default time zone. A fresh SimpleDateFormat is made on
         * each call, so no formatter instance is shared between threads. A null endTime throws
         * NullPointerException, and text that does not match the pattern throws ParseException;
         * getTimerHintDateLately swallows both.
         */
        public Date getEndDate() throws ParseException {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // replace removes every '.0' in the string, so a trailing fraction such as 10:00:00.0
            // becomes 10:00:00 before parse.
            return simpleDateFormat.parse(getEndTime().replace(".0", ""));// 直播结束时间 格式化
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

        public String getTeacher() {
            return teacher;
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

        /**
         * Same parsing rules as getEndDate, applied to startTime. It is called first in
         * getTimerHintDateLately, so a bad startTime stops the hint before endTime is read.
         */
        public Date getStartDate() throws ParseException {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.parse(getStartTime().replace(".0", ""));// 直播开始时间 格式化
        }

        public String getStartTime() {
            return startTime;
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

        public String getLiveYear() {
            return liveYear;
        }

        public String getLiveWeek() {
            return liveWeek;
        }

        public String getLiveDate() {
            return liveDate;
        }

        public String getState() {
            return state;
        }

        /**
         * Builds a status hint from the current time. It gives a countdown string while the
         * session has not begun, "1" from start through end, "0" once the end has passed, and null
         * when either time cannot be parsed. The result is recomputed on every call, so it changes
         * as the clock moves.
         */
        public String getTimerHintDateLately() {
            long TimeNow = System.currentTimeMillis();
            long startTimeLong = 0;
            long endTimeLong = 0;
            String hintDate = null;
            // Both dates are parsed before any comparison, so one failing parse leaves hintDate
            // null for the whole call.
            try {
                startTimeLong = getStartDate().getTime();
                endTimeLong = getEndDate().getTime();
                // The comparison is inclusive: a start equal to now still yields a countdown, of
                // zero milliseconds.
                if (startTimeLong >= TimeNow) {// 直播开始时间大于当前时间
                    long startTimeLongHint = startTimeLong - TimeNow;
                    // 86400000 ms is 24 hours. A start 2 hours away gives 7200000, which is below
                    // the limit, so the countdown gets the 即将开始 prefix. A start 30 hours away
                    // gives 108000000 and gets only the bare countdown.
                    if (startTimeLongHint < 86400000) {//24小时内的直播提示即将开始+倒计时
                        hintDate = "即将开始" + TimeUtils.formatCountdown(startTimeLongHint);
                    } else {
                        hintDate = TimeUtils.formatCountdown(startTimeLongHint);
                    }

                } else if (endTimeLong >= TimeNow)//直播开始时间小于当前时间
                {
                    // Reached when the start has passed but the end is now or later; the end check
                    // is inclusive too.
                    hintDate = "1";
                } else if (TimeNow > endTimeLong) {
                    // Any instant that reaches this branch has already failed endTimeLong >=
                    // TimeNow, so this condition always holds here; null is returned only after an
                    // exception.
                    hintDate = "0";
                }
            } catch (Exception e) {
            }
            return hintDate;
        }

        public String getWatchtimelength_vod() {
            return watchtimelength_vod;
        }

        public String getHaveKejian() {
            return haveKejian;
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

        public void setLiveYear(String liveYear) {
            this.liveYear = liveYear;
        }

        public void setLiveWeek(String liveWeek) {
            this.liveWeek = liveWeek;
        }

        public void setLiveDate(String liveDate) {
            this.liveDate = liveDate;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setWatchtimelength_vod(String watchtimelength_vod) {
            this.watchtimelength_vod = watchtimelength_vod;
        }

        public void setHaveKejian(String haveKejian) {
            this.haveKejian = haveKejian;
        }
    }
}
