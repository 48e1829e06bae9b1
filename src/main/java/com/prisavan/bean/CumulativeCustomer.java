/*
 * Holds one customer entry: day, dealPrice, icon and nickname, all as text and read through
 * getters only.
 */
package com.prisavan.bean;

public class CumulativeCustomer {
    private String day;
    private String dealPrice;
    private String icon;
    private String nickname;

    public String getDay() {
        return day;
    }

    public String getDealPrice() {
        return dealPrice;
    }

    public String getIcon() {
        return icon;
    }

    public String getNickname() {
        return nickname;
    }
}
