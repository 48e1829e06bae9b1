package com.prisavan.bean;

import java.util.List;

public class LiveOrVodListData {
    private List<Details> list;
    private String pagecount;

    public List<Details> getList() {
        return list;
    }

    public String getPagecount() {
        return pagecount;
    }

    public static class Details {
    }
}
