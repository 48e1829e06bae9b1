package com.prisavan.bean;

import java.util.List;

public class VipCentreAllData {
    private String costPrice;
    private String endTime;
    private String isActivity;
    private String isBuy;
    private List<ListBean> list;
    private List<ModuleListBean> moduleList;
    private String price;

    public String getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getIsActivity() {
        return isActivity;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public List<ListBean> getList() {
        return list;
    }

    public List<ModuleListBean> getModuleList() {
        return moduleList;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public static class ListBean {
    }

    public static class ModuleListBean {
    }
}
