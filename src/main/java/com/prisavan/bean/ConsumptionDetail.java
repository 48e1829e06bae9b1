/*
 * Holds one consumption entry: addtime, orderid and title as text, with amount as a double that
 * reads 0.0 when unset.
 */
package com.prisavan.bean;

public class ConsumptionDetail {
    private String addtime;
    private double amount;
    private String orderid;
    private String title;

    public String getAddtime() {
        return addtime;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getTitle() {
        return title;
    }
}
