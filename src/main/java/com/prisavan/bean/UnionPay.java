/*
 * Bank entry built from its name, code, fee subsidy and installment count, all of them strings.
 * Once built, each of its six fields can only be read.
 */
package com.prisavan.bean;

public class UnionPay {
    private String FeeSubsidy;
    private String bankcode;
    private String bankname;
    /**
     * Never assigned here, so getIcon returns null unless it is filled by means outside this
     * class.
     */
    private String icon;
    private String installmentsnumber;
    /**
     * Never assigned here, so getMinimumLimit returns 0.0 unless it is filled by other means.
     */
    private double minimumLimit;

    public UnionPay(String bankname, String bankcode, String FeeSubsidy, String installmentsnumber) {
        this.bankname = bankname;
        this.bankcode = bankcode;
        this.FeeSubsidy = FeeSubsidy;
        this.installmentsnumber = installmentsnumber;
    }

    public String getFeeSubsidy() {
        return FeeSubsidy;
    }

    public String getBankcode() {
        return bankcode;
    }

    public String getBankname() {
        return bankname;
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
