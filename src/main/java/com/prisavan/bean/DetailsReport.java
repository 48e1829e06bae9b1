package com.prisavan.bean;

import java.util.List;

public class DetailsReport {
    private List<UnMasterListBean> masterList;
    private String masteredPecent;
    private int preScore;
    private String totalKnowPointCount;
    private List<UnMasterListBean> unMasterList;
    private String unMasteredPercent;
    private List<UnMasterListBean> weakList;
    private String weakPecent;

    public List<UnMasterListBean> getMasterList() {
        return masterList;
    }

    public String getMasteredPecent() {
        return masteredPecent;
    }

    public int getPreScore() {
        return preScore;
    }

    public String getTotalKnowPointCount() {
        return totalKnowPointCount;
    }

    public List<UnMasterListBean> getUnMasterList() {
        return unMasterList;
    }

    public String getUnMasteredPercent() {
        return unMasteredPercent;
    }

    public List<UnMasterListBean> getWeakList() {
        return weakList;
    }

    public String getWeakPecent() {
        return weakPecent;
    }

    public static class UnMasterListBean {
    }
}
