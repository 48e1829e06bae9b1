/*
 * Read-only recharge option with an id, a title and a double price.
 */
package com.prisavan.bean;

public class RechargeCoin {
    private String id;
    private double price;
    private String title;

    public String getId() {
        return id;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }
}
