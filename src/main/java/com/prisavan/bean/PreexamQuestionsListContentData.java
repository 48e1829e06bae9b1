/*
 * Holds one entry of a pre-exam question list: a title, a unit id, a study-people label and two
 * int flags, exposed through partial accessors.
 */
package com.prisavan.bean;

public class PreexamQuestionsListContentData {
    /**
     * isbuy can be written through setIsbuy, but no getter in this class reads it back.
     */
    private int isbuy;
    private int pro;
    private String studyPeople;
    private String title;
    private String unitid;

    public void setIsbuy(int isbuy) {
        this.isbuy = isbuy;
    }

    public int getPro() {
        return pro;
    }

    public String getStudyPeople() {
        return studyPeople;
    }

    public void setStudyPeople(String studyPeople) {
        this.studyPeople = studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }
}
