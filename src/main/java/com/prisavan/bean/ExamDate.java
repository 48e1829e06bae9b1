package com.prisavan.bean;

public class ExamDate {
    private String kaoqi;
    private String starttime;

    public String getKaoqi() {
        return kaoqi;
    }

    public String getStarttime() {
        return starttime;
    }
}
