package com.prisavan.bean;

import java.util.List;

public class ClassListBaen {
    private List<FstBean> fst;

    public List<FstBean> getFst() {
        return fst;
    }

    public static class FstBean {
    }
}
