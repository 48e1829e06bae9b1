package com.prisavan.bean;

public class SelectServices {
    private String courseName;

    public String getCourseName() {
        return courseName;
    }

    public static class ListBean {
    }
}
