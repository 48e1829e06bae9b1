package com.prisavan.bean;

public class AccountDetailData {

    public static class ListBean {
    }
}
