/*
 * Pairs a display string with an id, both fixed by the two-argument constructor; the empty
 * constructor leaves both null.
 */
package com.prisavan.bean;

public class Pickers {
    private String showConetnt;
    private String showId;

    public Pickers(String showConetnt, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
    }

    public String getShowConetnt() {
        return this.showConetnt;
    }

    public String getShowId() {
        return this.showId;
    }

    public Pickers() {
    }
}
