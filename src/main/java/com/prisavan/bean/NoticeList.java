package com.prisavan.bean;

public class NoticeList {

    public static class NoticeListBean {
    }
}
