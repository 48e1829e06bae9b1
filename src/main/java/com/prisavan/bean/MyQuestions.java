package com.prisavan.bean;

import java.util.List;

public class MyQuestions {
    private List<ListBean> list;
    private String pagecount;

    public List<ListBean> getList() {
        return list;
    }

    public String getPagecount() {
        return pagecount;
    }

    public static class ListBean {
    }
}
