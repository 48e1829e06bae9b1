package com.prisavan.bean;

/**
 * A postal address record: contact name, mobile, province, city, county, street address and zip
 * code, plus an id and a default flag. Each is a string with a plain getter and setter and no
 * validation.
 */
public class Address {
    private String address;
    private String city;
    private String county;
    private String id;
    /**
     * isdefault is a string rather than a boolean. Setting it on one Address does not clear it on
     * any other, so keeping a single default is up to the caller.
     */
    private String isdefault;
    private String linkman;
    private String mobile;
    private String province;
    private String zipcode;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    /**
     * mobile and zipcode are kept as strings, which preserves leading zeros that a numeric type
     * would drop.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
