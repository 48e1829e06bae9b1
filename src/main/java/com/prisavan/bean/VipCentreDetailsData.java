package com.prisavan.bean;

import java.util.List;

public class VipCentreDetailsData {
    private String isBuy;
    private List<ModuleListBean> moduleList;

    public String getIsBuy() {
        return isBuy;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public static class ModuleListBean {
    }
}
