package com.prisavan.bean;

public class TypelevelData {

    public static class ListBean {
    }
}
