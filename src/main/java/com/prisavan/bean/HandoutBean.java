/*
 * Holds one handout entry: cover, name, videocode, lecturenotes, lastposition and isEvaluation,
 * all kept as text.
 */
package com.prisavan.bean;

public class HandoutBean {
    private String cover;
    private String isEvaluation;
    /**
     * lastposition is text, so any numeric use needs a null check and parsing first.
     */
    private String lastposition;
    private String lecturenotes;
    private String name;
    private String videocode;

    public String getCover() {
        return cover;
    }

    public String getIsEvaluation() {
        return isEvaluation;
    }

    public String getLastposition() {
        return lastposition;
    }

    public String getLecturenotes() {
        return lecturenotes;
    }

    public String getName() {
        return name;
    }

    public String getVideocode() {
        return videocode;
    }
}
