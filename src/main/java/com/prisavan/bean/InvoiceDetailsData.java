/*
 * Read-only record of one invoice entry: contact fields name, tel, email, address and zipCode, the
 * fields expCompany and expNum, a tax payer number, sumPrice and state. All fourteen fields are
 * strings with getters only, so sumPrice needs parsing before arithmetic. Each field stays null
 * unless written from outside this class.
 */
package com.prisavan.bean;

public class InvoiceDetailsData {
    private String address;
    private String email;
    private String expCompany;
    private String expNum;
    private String name;
    private String project;
    private String receiptName;
    private String receiptType;
    private String remark;
    /**
     * state is text, not an enum, so comparisons are string equality on whatever value was stored.
     */
    private String state;
    private String sumPrice;
    private String taxPayerNum;
    private String tel;
    private String zipCode;

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getExpCompany() {
        return expCompany;
    }

    public String getExpNum() {
        return expNum;
    }

    public String getName() {
        return name;
    }

    public String getProject() {
        return project;
    }

    public String getReceiptName() {
        return receiptName;
    }

    public String getReceiptType() {
        return receiptType;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public String getTaxPayerNum() {
        return taxPayerNum;
    }

    public String getTel() {
        return tel;
    }

    public String getZipCode() {
        return zipCode;
    }
}
