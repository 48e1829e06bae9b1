/*
 * A mutable entry of a date, a paperid and an int isStudy. Setters let code fill or change each
 * value after construction, and date and paperid also have getters.
 */
package com.prisavan.bean;

public class DailyPracticeList {
    private String date;
    private int isStudy;
    private String paperid;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsStudy(int isStudy) {
        this.isStudy = isStudy;
    }

    public String getPaperid() {
        return paperid;
    }

    public void setPaperid(String paperid) {
        this.paperid = paperid;
    }
}
