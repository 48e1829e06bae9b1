/*
 * Holds one page of a live course list response: errcode, errmsg, pageCount, total, a cover and
 * the vip_list entries. Each Vip_list entry stores full start and end date-time strings.
 * getStartDate and getEndDate strip ".0" from them and parse the rest into Dates, and the timer
 * methods compare those Dates with the current clock to produce a countdown text, "1" or "0".
 * getTimeStamp instead passes the raw start string to DateStringUtils. Teacher is a separate inner
 * holder of three strings.
 */
package com.prisavan.bean;

import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveList implements Serializable {
    private String cover;
    /**
     * An int here, unlike the String errcode in LiveDetailsBean and LiveHeadData.
     */
    private int errcode;
    private String errmsg;
    /**
     * pageCount and total are ints and read as 0 when no value was set.
     */
    private int pageCount;
    private int total;
    /**
     * May be null. The getter returns this same list, so changes made through it affect this
     * object.
     */
    private List<Vip_list> vip_list;

    public String getCover() {
        return cover;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotal() {
        return total;
    }

    public List<Vip_list> getVip_list() {
        return vip_list;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setVip_list(List<Vip_list> vip_list) {
        this.vip_list = vip_list;
    }

    /**
     * One schedule entry. Unlike LiveCourse, startTime and endTime each hold a full "yyyy-MM-dd
     * HH:mm:ss" text, possibly ending in ".0", rather than a separate date and clock time. As an
     * inner class, each instance needs an enclosing LiveList instance.
     */
    public class Vip_list implements Serializable{
        private String channelNumber;
        private String courseId;
        private String courseName;
        private String endTime;
        /**
         * A primitive boolean, so it reads as false until setFlag changes it. The getter is named
         * isFlag, following the bean convention for booleans.
         */
        private boolean flag;
        private String haveKejian;
        /**
         * isfree_live and isfree_replay are Strings here, while the matching fields in LiveCourse
         * are ints.
         */
        private String isfree_live;
        private String isfree_replay;
        private String liveDate;
        private String liveDuration;
        private String liveWeek;
        private String liveYear;
        private String liveday;
        private String livemodule_title;
        private String livesource;
        private String roomid;
        private String shortCourseName;
        private String startTime;
        private String state;
        private String teacher;
        private String teacherdetail;
        private String teachericon;
        private String termId;
        private String title;
        private String type;
        private String watchtimelength_live;
        private String watchtimelength_vod;

        public String getChannelNumber() {
            return channelNumber;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        /**
         * String.replace removes every ".0", not only a trailing one: "<date> 21:00:00.0" becomes
         * "<date> 21:00:00". A null endTime throws NullPointerException, which is not a
         * ParseException, so it reaches callers that catch only ParseException. The timer methods
         * below catch Exception and handle it there. Parsing uses the device's default time zone.
         */
        public Date getEndDate() throws ParseException {
            String string = getEndTime().replace(".0", "");
            SimpleDateFormat format = new
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(string);
        }
        public String getEndTime() {
            return endTime;
        }

        public String getHaveKejian() { return haveKejian; }

        /**
         * Follows the same three-way rule as getTimerHintDateLately, returning a formatted wait,
         * "1" or "0", but formats the wait with TimeUtils.formatDuration. Any parse or null
         * failure is swallowed, so the result is null.
         */
        public String getHomeLiveModuleDateLately() {
            long currentTimeMillis = System.currentTimeMillis();
            long start = 0;
            long end = 0;

            String timerString = null;
            try {
                start = getStartDate().getTime();
                end = getEndDate().getTime();
                if (start >= currentTimeMillis) {
                    timerString = TimeUtils.formatDuration(start - currentTimeMillis);
                } else if (end >= currentTimeMillis) {
                    timerString = "1";
                } else if (currentTimeMillis > end) {
                    timerString = "0";
                }
            } catch (Exception e) {
            }
            return timerString;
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

        public String getLivemodule_title() { return livemodule_title; }

        public String getLivesource() {
            return livesource;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getShortCourseName() {
            return shortCourseName;
        }

        /**
         * Uses the same ".0" stripping and parsing as getEndDate, applied to startTime.
         */
        public Date getStartDate() throws ParseException {
            String string = getStartTime().replace(".0", "");
            SimpleDateFormat format = new
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(string);
        }

        public String getStartTime() {
            return startTime;
        }

        public String getState() {
            return state;
        }

        public String getTeacher() {
            return teacher;
        }

        public String getTeacherdetail() {
            return teacherdetail;
        }

        public String getTeachericon() {
            return teachericon;
        }

        public String getTermId() {
            return termId;
        }

        /**
         * Unlike getStartDate, this passes startTime unchanged, with any ".0" still on it and null
         * passed on as is, together with DateStringUtils.currentDateTime().
         */
        public long getTimeStamp() {
            return DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), getStartTime());
        }

        /**
         * 最近课程表倒计时
         */
        public String getTimerHintDateLately() {
            // The clock is read once. If start is 90,000 ms ahead, the result is
            // formatCountdown(90000). If start has passed but end has not, the result is "1". If
            // both have passed, the result is "0". Any failure leaves the result null.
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
         * Its body matches getTimerHintDateLately exactly, including the use of formatCountdown,
         * so both return the same text. Changing one does not change the other.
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

        public boolean isFlag() {
            return flag;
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

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setFlag(boolean flag) {
            this.flag = flag;
        }

        public void setHaveKejian(String haveKejian) { this.haveKejian = haveKejian; }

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

        public void setLivemodule_title(String livemodule_title) { this.livemodule_title = livemodule_title; }

        public void setLivesource(String livesource) {
            this.livesource = livesource;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setShortCourseName(String shortCourseName) {
            this.shortCourseName = shortCourseName;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setTeacher(String teacher) {
            this.teacher = teacher;
        }

        public void setTeacherdetail(String teacherdetail) {
            this.teacherdetail = teacherdetail;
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

    /**
     * Plain holder of three strings with no logic. Like Vip_list, it is an inner class and can be
     * created only through a LiveList instance.
     */
    public class Teacher implements Serializable {
        private String icon;
        private String jieshao;
        private String truename;

        public String getIcon() {
            return icon;
        }

        public String getJieshao() {
            return jieshao;
        }

        public String getTruename() {
            return truename;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setJieshao(String jieshao) {
            this.jieshao = jieshao;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }
    }
}
