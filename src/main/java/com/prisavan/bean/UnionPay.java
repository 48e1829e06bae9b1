package com.prisavan.bean;

public class UnionPay {
    private String bankcode;
    private String bankname;
    private String feeSubsidy;
    private String icon;
    private String installmentsnumber;
    private double minimumLimit;

    public String getBankcode() {
        return bankcode;
    }

    public String getBankname() {
        return bankname;
    }

    public String getFeeSubsidy() {
        return feeSubsidy;
    }

    public String getIcon() {
        return icon;
    }

    public String getInstallmentsnumber() {
        return installmentsnumber;
    }

    public double getMinimumLimit() {
        return minimumLimit;
    }
}
