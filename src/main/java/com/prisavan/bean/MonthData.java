package com.prisavan.bean;

import java.util.List;

public class MonthData {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
    }
}
