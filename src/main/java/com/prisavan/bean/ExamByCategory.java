package com.prisavan.bean;

import java.util.List;

public class ExamByCategory {
    private List<ExamListBean> examList;
    private String icon;
    private String id;
    private String title;

    public List<ExamListBean> getExamList() {
        return examList;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public static class ExamListBean {
    }
}
