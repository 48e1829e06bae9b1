package com.prisavan.bean;

import java.util.List;

public class LevelClassificationData {
    private List<LevelClassList> list;

    public List<LevelClassList> getList() {
        return list;
    }

    public static class LevelClassList {
    }
}
