package com.prisavan.bean;

public class HighFrequencyListContentData {
    private String number;
    private int pro;
    private String title;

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
