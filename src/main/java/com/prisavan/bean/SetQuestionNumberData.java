/*
 * Holds a titled option with a chosen flag and, optionally, a course id and class name; the three
 * constructors fill progressively more fields and leave the rest null.
 */
package com.prisavan.bean;

public class SetQuestionNumberData {
    private String title;
    private boolean isChoose;
    private String courseid;
    private String className;

    /**
     * Leaves courseid and className null.
     */
    public SetQuestionNumberData(String title, boolean isChoose) {
        this.title = title;
        this.isChoose = isChoose;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChoose() {
        return isChoose;
    }

    /**
     * The setter is named setChoose while the field keeps its is prefix, matching the isChoose
     * getter.
     */
    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves className null.
     */
    public SetQuestionNumberData(String title, boolean isChoose, String courseid) {
        this.title = title;
        this.isChoose = isChoose;
        this.courseid = courseid;
    }

    public SetQuestionNumberData(String title, boolean isChoose, String courseid, String className) {
        this.title = title;
        this.isChoose = isChoose;
        this.courseid = courseid;
        this.className = className;
    }
}
