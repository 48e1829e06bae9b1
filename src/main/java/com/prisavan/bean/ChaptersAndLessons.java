package com.prisavan.bean;

import java.util.List;

public class ChaptersAndLessons {
    private String grade;
    private String isshare;
    private List<ListBean> list;
    private String memberSysId;
    private String totalTimeLength;
    private String totalWatchTimeLength;

    public String getGrade() {
        return grade;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public List<ListBean> getList() {
        return list;
    }

    public String getMemberSysId() {
        return memberSysId;
    }

    public String getTotalTimeLength() {
        return totalTimeLength;
    }

    public String getTotalWatchTimeLength() {
        return totalWatchTimeLength;
    }

    public static class ListBean {

        public static class OnelistBean {

            public static class TwolistBean {
            }
        }
    }
}
