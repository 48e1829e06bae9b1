package com.prisavan.bean;

import java.util.List;

public class TestBaseData {
    private List<ModuleListsBean> moduleLists;

    public List<ModuleListsBean> getModuleLists() {
        return moduleLists;
    }

    public static class ModuleListsBean {
    }
}
