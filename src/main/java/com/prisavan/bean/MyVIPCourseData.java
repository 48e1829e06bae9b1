package com.prisavan.bean;

import java.util.List;

public class MyVIPCourseData {
    private List<MyCourseListBean> myCourseList;

    public List<MyCourseListBean> getMyCourseList() {
        return myCourseList;
    }

    public static class MyCourseListBean {
    }
}
