/*
 * Read-only video course entry with eight fields. rate is an int, while isBuy, grade and the other
 * fields are strings, so a purchase flag here is compared as text, not as a boolean.
 */
package com.prisavan.bean;

public class VideoCourseBean {
    private String cover;
    private String grade;
    private String isBuy;
    private String memberSystemId;
    private String module;
    /**
     * Only numeric field; it defaults to 0 when no value was given.
     */
    private int rate;
    private String title;
    private String type;

    public String getCover() {
        return cover;
    }

    public String getGrade() {
        return grade;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getMemberSystemId() {
        return memberSystemId;
    }

    public String getModule() {
        return module;
    }

    public int getRate() {
        return rate;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
