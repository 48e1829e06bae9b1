package com.prisavan.bean;

/**
 * Read-only strings for an ID card number, a bind flag and a withdrawal amount. isBind is text,
 * not a boolean.
 */
public class AccountUserMessage {
    private String idCardNo;
    private String isBind;
    private String withdrawalsamount;

    public String getIdCardNo() {
        return idCardNo;
    }

    public String getIsBind() {
        return isBind;
    }

    public String getWithdrawalsamount() {
        return withdrawalsamount;
    }
}
