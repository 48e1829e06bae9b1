/*
 * Serializable record of one deposit order: commodity, order ids, amounts, rate, type and order
 * state. Amounts and rate are strings, so any calculation must parse them first. Only id can be
 * replaced after filling.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class SingleDepositBean implements Serializable {
    private String commodityId;
    private String cutPrice;
    private String depositAmount;
    /**
     * The one field with a setter; all the others keep their filled values.
     */
    private String id;
    private String number;
    private String orderGuid;
    private String rate;
    private String type;
    private String zyOrderState;

    public String getCommodityId() {
        return commodityId;
    }

    public String getCutPrice() {
        return cutPrice;
    }

    public String getDepositAmount() {
        return depositAmount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public String getOrderGuid() {
        return orderGuid;
    }

    public String getRate() {
        return rate;
    }

    public String getType() {
        return type;
    }

    public String getZyOrderState() {
        return zyOrderState;
    }
}
