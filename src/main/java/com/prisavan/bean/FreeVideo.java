package com.prisavan.bean;

import java.util.List;

public class FreeVideo {
    private long limitedTime;
    private List<ListBean> list;

    public long getLimitedTime() {
        return limitedTime;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
    }
}
