package com.prisavan.bean;

import java.util.List;

public class ByDayToVideoData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
