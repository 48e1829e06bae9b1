package com.prisavan.bean;

public class FanliOrder {

    public static class JsonArrayBean {
    }
}
