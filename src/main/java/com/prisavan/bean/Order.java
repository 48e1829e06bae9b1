/*
 * Serializable record of one order, which can be written with Java serialization because every one
 * of its fields is a String. It carries ids, commodity and course details, times, state names, a
 * price and several type and zy fields. All of them are read-only through getters, with no setters
 * or constructor.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class Order implements Serializable {
    private String agreementId;
    /**
     * cModule is read through getcModule, which keeps the lowercase c after get.
     */
    private String cModule;
    private String commodityId;
    /**
     * commodityIds is a single string beside commodityId; this class does not split it, so any
     * list form must be parsed by the caller.
     */
    private String commodityIds;
    private String commodityTitle;
    private String courseid;
    private String coursename;
    private String cover;
    private String createtime;
    private String curState;
    private String delState;
    private String finishtime;
    private String goodsNum;
    private String orderType;
    private String orderguid;
    private String orderid;
    /**
     * price is a string, so totals need parsing, for example Double.parseDouble("100") plus
     * Double.parseDouble("50.5") gives 150.5.
     */
    private String price;
    private String statename;
    private String validTime;
    private String ytkOrderType;
    private String zyDingjin;
    private String zyRest;
    private String zyState;

    public String getAgreementId() {
        return agreementId;
    }

    public String getcModule() {
        return cModule;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityIds() {
        return commodityIds;
    }

    public String getCommodityTitle() {
        return commodityTitle;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCover() {
        return cover;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getCurState() {
        return curState;
    }

    public String getDelState() {
        return delState;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderguid() {
        return orderguid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPrice() {
        return price;
    }

    public String getStatename() {
        return statename;
    }

    public String getValidTime() {
        return validTime;
    }

    public String getYtkOrderType() {
        return ytkOrderType;
    }

    public String getZyDingjin() {
        return zyDingjin;
    }

    public String getZyRest() {
        return zyRest;
    }

    public String getZyState() {
        return zyState;
    }
}
