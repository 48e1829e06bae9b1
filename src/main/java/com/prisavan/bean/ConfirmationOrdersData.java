/*
 * Holds five text values that the constructor sets once and the getters read; there are no
 * setters, so the values never change afterwards.
 */
package com.prisavan.bean;

public class ConfirmationOrdersData {
    private String content;
    private String price;
    private String time;
    private String title;
    private String utl;

    /**
     * The parameter order (utl, title, content, time, price) differs from the field order. Because
     * every parameter is a String, swapping two arguments still compiles and silently puts values
     * in the wrong fields.
     */
    public ConfirmationOrdersData(String utl, String title, String content, String time, String price) {
        this.utl = utl;
        this.title = title;
        this.content = content;
        this.time = time;
        this.price = price;
    }

    public String getContent() {
        return content;
    }

    public String getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUtl() {
        return utl;
    }
}
