/*
 * Contact and address record of eleven string fields, all readable through getters. Only province,
 * city and county also have setters, so these three can be changed after the object is filled.
 * Every other field keeps whatever value it was given by means outside this class.
 */
package com.prisavan.bean;

public class UserInfo {
    private String address;
    private String cardType;
    private String city;
    private String county;
    private String detailAddress;
    private String email;
    private String idcard;
    private String linkman;
    private String mobile;
    private String province;
    private String zip;

    public String getAddress() {
        return address;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCity() {
        return city;
    }

    /**
     * Together with the county and province setters, this is the only way this class offers to
     * change a field.
     */
    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getEmail() {
        return email;
    }

    public String getIdcard() {
        return idcard;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZip() {
        return zip;
    }
}
