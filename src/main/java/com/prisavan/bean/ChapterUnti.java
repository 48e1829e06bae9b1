package com.prisavan.bean;

import java.util.List;

/**
 * One unit of a chapter with its title, id, accuracy, question and study counts, and its knowledge
 * points.
 */
public class ChapterUnti {
    private String accuracy;
    /**
     * has defaults to false and changes only through setHas.
     */
    private boolean has;
    private List<KnowPoint> knowPoints;
    private String title;
    /**
     * unitQuestionNum is an int while unitStudyNum is a string. Showing 3 of 10 done, for example,
     * needs the string parsed first, with null or non-numeric text handled.
     */
    private int unitQuestionNum;
    private String unitStudyNum;
    private String unitid;

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public boolean isHas() {
        return has;
    }

    public void setHas(boolean has) {
        this.has = has;
    }

    public List<KnowPoint> getKnowPoints() {
        return knowPoints;
    }

    public void setKnowPoints(List<KnowPoint> knowPoints) {
        this.knowPoints = knowPoints;
    }

    public String getTitle() {
        return title;
    }

    public int getUnitQuestionNum() {
        return unitQuestionNum;
    }

    public String getUnitStudyNum() {
        return unitStudyNum;
    }

    public void setUnitStudyNum(String unitStudyNum) {
        this.unitStudyNum = unitStudyNum;
    }

    public String getUnitid() {
        return unitid;
    }
}
