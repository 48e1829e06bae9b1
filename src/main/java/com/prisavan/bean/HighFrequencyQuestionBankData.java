/*
 * Holds one entry set once by its constructor with title, validity, buy and an int state; getters
 * read buy, state and title.
 */
package com.prisavan.bean;

public class HighFrequencyQuestionBankData {
    private String buy;
    private int state;
    private String title;
    private String validity;

    public HighFrequencyQuestionBankData(String title, String validity, String buy, int state) {
        this.title = title;
        this.validity = validity;
        this.buy = buy;
        this.state = state;
    }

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
