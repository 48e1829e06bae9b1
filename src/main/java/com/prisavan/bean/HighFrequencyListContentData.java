/*
 * Holds one list entry that is set only through its constructor, with title, pro, number and
 * bought.
 */
package com.prisavan.bean;

public class HighFrequencyListContentData {
    private boolean bought;
    private String number;
    private int pro;
    private String title;

    /**
     * The parameter order is title, pro, number, bought, which differs from the field order; pro
     * is an int and bought a boolean.
     */
    public HighFrequencyListContentData(String title, int pro, String number, boolean bought) {
        this.title = title;
        this.pro = pro;
        this.number = number;
        this.bought = bought;
    }

    public String getNumber() {
        return number;
    }

    public int getPro() {
        return pro;
    }

    public String getTitle() {
        return title;
    }
}
