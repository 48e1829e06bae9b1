package com.prisavan.bean;

public class FanliCategory {

    public static class ExamListBean {
    }
}
