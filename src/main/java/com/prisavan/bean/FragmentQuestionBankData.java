package com.prisavan.bean;

import java.util.List;

public class FragmentQuestionBankData {
    private String accuracy;
    private List<AuthArrayBean> authArray;
    private String courseId;
    private List<MiddleAdListBean> middleAdList;
    private List<ModuleListBean> moduleList;
    private String shuatiTimeLength;
    private String totalDay;
    private String totalNum;

    public String getAccuracy() {
        return accuracy;
    }

    public List<AuthArrayBean> getAuthArray() {
        return authArray;
    }

    public String getCourseId() {
        return courseId;
    }

    public List<MiddleAdListBean> getMiddleAdList() {
        return middleAdList;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getShuatiTimeLength() {
        return shuatiTimeLength;
    }

    public String getTotalDay() {
        return totalDay;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public static class AuthArrayBean {
    }

    public static class MiddleAdListBean {
    }

    public static class ModuleListBean {
    }
}
