package com.prisavan.bean;

/**
 * Holds a user's account profile: contact and address strings, a double balance, an int bkgold
 * count and session strings. Several fields are one-way here. bkgold, cardType, linkman and
 * validay have setters but no getters. pwd, sessionid, uid, username and newRegister have getters
 * but no setters, so these methods never change them.
 */
public class Account {
    private String address;
    /**
     * balance is a double, so sums such as 0.1 plus 0.2 are not exact; rounding for display is
     * left to the caller.
     */
    private double balance;
    private int bkgold;
    private String cardType;
    private String icon;
    private String isNewRegister;
    private String level;
    private String linkman;
    private String newAddress;
    private String newRegister;
    private String nickname;
    private String pwd;
    private String sessionid;
    private String sex;
    private String tel;
    private String uid;
    private String username;
    private String validay;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBkgold(int bkgold) {
        this.bkgold = bkgold;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * isNewRegister and newRegister are independent strings; setIsNewRegister leaves
     * getNewRegister unchanged.
     */
    public String getIsNewRegister() {
        return isNewRegister;
    }

    public void setIsNewRegister(String isNewRegister) {
        this.isNewRegister = isNewRegister;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    /**
     * newAddress is separate from address, and setting one does not update the other.
     */
    public String getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public String getNewRegister() {
        return newRegister;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setValiday(String validay) {
        this.validay = validay;
    }
}
