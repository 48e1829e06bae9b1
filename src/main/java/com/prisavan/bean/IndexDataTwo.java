package com.prisavan.bean;

public class IndexDataTwo {

    public static class commodityList {
    }

    public static class videoList {
    }
}
