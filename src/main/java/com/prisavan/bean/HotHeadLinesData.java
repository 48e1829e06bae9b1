package com.prisavan.bean;

import java.util.List;

public class HotHeadLinesData {
    private int count;
    private List<HotHeadList> list;

    public int getCount() {
        return count;
    }

    public List<HotHeadList> getList() {
        return list;
    }

    public static class HotHeadList {
    }
}
