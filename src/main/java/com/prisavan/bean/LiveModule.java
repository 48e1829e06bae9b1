/*
 * Read-only record of one live entry with course, teacher, title, price, salesVolume, date and
 * state fields. Every member is a getter over a private field, and nothing here assigns them.
 */
package com.prisavan.bean;

public class LiveModule {
    private String courseId;
    private String courseName;
    private String date;
    /**
     * isBuy and isfree are ints defaulting to 0, while livestate is a string, so the int flags are
     * compared with == and the string with equals.
     */
    private int isBuy;
    private int isfree;
    private String liveid;
    private String livestate;
    private String memberSysId;
    private String price;
    private String salesVolume;
    private String shorttitle;
    private String teacher;
    private String teachericon;
    private String title;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDate() {
        return date;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getIsfree() {
        return isfree;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getLivestate() {
        return livestate;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public String getPrice() {
        return price;
    }

    public String getSalesVolume() {
        return salesVolume;
    }

    public String getShorttitle() {
        return shorttitle;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTeachericon() {
        return teachericon;
    }

    public String getTitle() {
        return title;
    }
}
