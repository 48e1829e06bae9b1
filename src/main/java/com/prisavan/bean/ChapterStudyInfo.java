package com.prisavan.bean;

/**
 * Read-only progress for one chapter: an id, short and full titles, an int studyRate and totalUnit
 * as a string. The rate defaults to 0, while the unit count may be null.
 */
public class ChapterStudyInfo {
    private String id;
    private String shortTitle;
    private int studyRate;
    private String title;
    private String totalUnit;

    public String getId() {
        return id;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public int getStudyRate() {
        return studyRate;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalUnit() {
        return totalUnit;
    }
}
