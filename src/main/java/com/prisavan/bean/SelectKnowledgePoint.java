package com.prisavan.bean;

public class SelectKnowledgePoint {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
    }
}
