/*
 * Holds one course list row: id, title, iconUrl and the queNum and unReadNum counts, all as text
 * that must be parsed before any arithmetic.
 */
package com.prisavan.bean;

public class CourseList {
    private String iconUrl;
    private String id;
    private String queNum;
    private String title;
    private String unReadNum;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getQueNum() {
        return queNum;
    }

    public String getTitle() {
        return title;
    }

    public String getUnReadNum() {
        return unReadNum;
    }
}
