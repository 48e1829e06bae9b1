/*
 * Holds kaoqi and starttime as text, and parseJson builds an instance from JSON.
 */
package com.prisavan.bean;

import com.google.gson.Gson;

public class ExamDate {
    private String kaoqi;
    private String starttime;

    public String getKaoqi() {
        return kaoqi;
    }

    public String getStarttime() {
        return starttime;
    }

    /**
     * A new Gson is created on each call. JSON keys without a matching field are ignored, and
     * fields missing from the JSON stay null.
     */
    public static ExamDate parseJson(String json) {
        return new Gson().fromJson(json, ExamDate.class);
    }
}
