/*
 * Serializable holder of a card's bank, its last digits, a phone and a token, all strings. They
 * have getters only, so the values come from outside this class.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class UserCard implements Serializable {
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
