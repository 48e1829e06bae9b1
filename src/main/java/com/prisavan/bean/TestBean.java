/*
 * Read-only record of one test: ids for itself, its paper and its unit, plus title, type, level,
 * state, add time, question count and times. Every field is a string, including the counts, so
 * numeric use needs parsing.
 */
package com.prisavan.bean;

public class TestBean {
    private String addTime;
    private String id;
    private String level;
    private String paperid;
    private String questionNum;
    private String state;
    private String times;
    private String title;
    private String type;
    private String unitid;

    public String getAddTime() {
        return addTime;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getPaperid() {
        return paperid;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public String getState() {
        return state;
    }

    public String getTimes() {
        return times;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUnitid() {
        return unitid;
    }
}
