/*
 * Read-only account settings: email, nickname, phone number and a bind flag.
 */
package com.prisavan.bean;

public class SetUpInfo {
    private String email;
    private boolean isBind;
    private String nickName;
    private String telNum;

    public String getEmail() {
        return email;
    }

    /**
     * The getter for the boolean isBind is named isIsBind.
     */
    public boolean isIsBind() {
        return isBind;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTelNum() {
        return telNum;
    }
}
