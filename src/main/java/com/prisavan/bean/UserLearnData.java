/*
 * Read-only holder of an id card number, a contact name, an exam time kept as a string and a phone
 * number.
 */
package com.prisavan.bean;

public class UserLearnData {
    private String idcard;
    private String linkman;
    private String oldExamTime;
    private String tel;

    public String getIdcard() {
        return idcard;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getOldExamTime() {
        return oldExamTime;
    }

    public String getTel() {
        return tel;
    }
}
