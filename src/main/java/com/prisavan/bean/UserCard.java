package com.prisavan.bean;

public class UserCard {
    private String bank;
    private String creditcardlastbit;
    private String phone;
    private String token;

    public String getBank() {
        return bank;
    }

    public String getCreditcardlastbit() {
        return creditcardlastbit;
    }

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
