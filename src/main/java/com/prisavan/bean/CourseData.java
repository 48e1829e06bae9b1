/*
 * Holds per-course status values that can only be read: accuracy, time lengths, a count and a set
 * of is-prefixed flags, all kept as text. No field is assigned here and there are no setters, so
 * every getter returns null unless the fields were filled from outside.
 */
package com.prisavan.bean;

public class CourseData {
    private String accuracy;
    private String examDay;
    private String isBuy;
    /**
     * Every is-prefixed flag is a String, so checks must compare text rather than test a boolean
     * or an int.
     */
    private String isShowDayExam;
    private String isShowLiveYx;
    private String isShowSignIn;
    private String isSignAgreetment;
    private String isSignIn;
    private String isStudyDayExam;
    private String isStudyLiveYx;
    private String liveTimeLength;
    private String shuatiCount;
    private String vodTimeLength;

    public String getAccuracy() {
        return accuracy;
    }

    public String getExamDay() {
        return examDay;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getIsShowDayExam() {
        return isShowDayExam;
    }

    public String getIsShowLiveYx() {
        return isShowLiveYx;
    }

    public String getIsShowSignIn() {
        return isShowSignIn;
    }

    public String getIsSignAgreetment() {
        return isSignAgreetment;
    }

    public String getIsSignIn() {
        return isSignIn;
    }

    public String getIsStudyDayExam() {
        return isStudyDayExam;
    }

    public String getIsStudyLiveYx() {
        return isStudyLiveYx;
    }

    public String getLiveTimeLength() {
        return liveTimeLength;
    }

    public String getShuatiCount() {
        return shuatiCount;
    }

    public String getVodTimeLength() {
        return vodTimeLength;
    }
}
