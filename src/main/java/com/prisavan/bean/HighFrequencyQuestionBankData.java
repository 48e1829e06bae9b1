package com.prisavan.bean;

public class HighFrequencyQuestionBankData {
    private String buy;
    private int state;
    private String title;

    public String getBuy() {
        return buy;
    }

    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }
}
