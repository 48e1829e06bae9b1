/*
 * Read-only record of a title, a unit id and an int studyPeople that defaults to 0 when never set.
 */
package com.prisavan.bean;

public class HotPaper {
    private int studyPeople;
    private String title;
    private String unitid;

    public int getStudyPeople() {
        return studyPeople;
    }

    public String getTitle() {
        return title;
    }

    public String getUnitid() {
        return unitid;
    }
}
