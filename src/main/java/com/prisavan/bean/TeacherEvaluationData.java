/*
 * Holds a teacher's profile with rating data: name, icon, detail, mainspeak, a string xing, an int
 * avgXing and five int counters, xing1 through xing5.
 */
package com.prisavan.bean;

public class TeacherEvaluationData {
    /**
     * The only settable field, so a caller can overwrite avgXing without touching the five
     * counters.
     */
    private int avgXing;
    private String mainspeak;
    private String teacherDetail;
    private String teacherIcon;
    private String teacherName;
    /**
     * A string, unlike avgXing and xing1 to xing5, which are ints.
     */
    private String xing;
    private int xing1;
    private int xing2;
    private int xing3;
    private int xing4;
    private int xing5;

    public int getAvgXing() {
        return avgXing;
    }

    public void setAvgXing(int avgXing) {
        this.avgXing = avgXing;
    }

    public String getMainspeak() {
        return mainspeak;
    }

    public String getTeacherDetail() {
        return teacherDetail;
    }

    public String getTeacherIcon() {
        return teacherIcon;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getXing() {
        return xing;
    }

    public int getXing1() {
        return xing1;
    }

    public int getXing2() {
        return xing2;
    }

    public int getXing3() {
        return xing3;
    }

    public int getXing4() {
        return xing4;
    }

    public int getXing5() {
        return xing5;
    }
}
