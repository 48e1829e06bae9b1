package com.prisavan.bean;

public class ShortVideoDetailData {
    private String data;

    public String getData() {
        return data;
    }
}
