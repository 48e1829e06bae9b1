/*
 * Read-only entry of study history: ids for course, paper and unit, a title, type and type name,
 * creation time, state, and the result as accuracy, right count and total.
 */
package com.prisavan.bean;

public class StudyHistory {
    private String accuracy;
    private String courseid;
    private String createtime;
    private String paperid;
    /**
     * rightnum and total are strings, so deriving a ratio needs parsing; accuracy is supplied
     * separately, also as a string.
     */
    private String rightnum;
    private String state;
    private String title;
    private String total;
    private String type;
    private String typename;
    private String unitid;
    /**
     * The only numeric field, an int that defaults to 0.
     */
    private int wastetime;

    public String getAccuracy() {
        return accuracy;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getRightnum() {
        return rightnum;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public String getTypename() {
        return typename;
    }

    public String getUnitid() {
        return unitid;
    }

    public int getWastetime() {
        return wastetime;
    }
}
