package com.prisavan.bean;

public class ConfirmationOrdersData {
    private String content;
    private String price;
    private String time;
    private String title;
    private String utl;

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
