package com.prisavan.bean;

import java.util.List;

public class DepositActivityBean {
    private String commodityId;
    private String deadline;
    private String depositAmount;
    private String description;
    private String endTime;
    private List<DepositGoods> list;
    private String startTime;
    private String title;

    public String getCommodityId() {
        return commodityId;
    }

    public String getDeadline() {
        return deadline;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getDescription() {
        return description;
    }

    public String getEndTime() {
        return endTime;
    }

    public List<DepositGoods> getList() {
        return list;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public static class DepositGoods {
    }
}
