/*
 * Holds one daily practice entry whose values can only be read. isStudy is an int that reads 0
 * when unset, while studyNum is kept as text.
 */
package com.prisavan.bean;

public class DailyPracticeBean {
    private String courseTitle;
    private String date;
    private int isStudy;
    private String paperid;
    private String studyNum;

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getDate() {
        return date;
    }

    public int getIsStudy() {
        return isStudy;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getStudyNum() {
        return studyNum;
    }
}
