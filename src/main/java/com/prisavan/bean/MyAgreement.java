/*
 * Read-only record of an agreement id with a course id, name and type and a suplementid; every
 * field is a string that stays null until assigned from outside.
 */
package com.prisavan.bean;

public class MyAgreement {
    private String agreementid;
    private String courseid;
    private String coursename;
    private String coursetype;
    private String suplementid;

    public String getAgreementid() {
        return agreementid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCoursetype() {
        return coursetype;
    }

    public String getSuplementid() {
        return suplementid;
    }
}
