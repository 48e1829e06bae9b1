/*
 * Holds a response with an error code and message plus three viewing figures, all as strings with
 * plain getters and setters and no logic.
 */
package com.prisavan.bean;

import java.io.Serializable;

public class LiveHeadData implements Serializable{
    private String errcode;
    private String errmsg;
    /**
     * Kept as a String, so any arithmetic or formatting of these lengths and counts happens in
     * callers after they parse the text.
     */
    private String total_timelength;
    private String watch_live_number;
    private String watch_live_timelength;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public String getWatch_live_number() {
        return watch_live_number;
    }

    public String getWatch_live_timelength() {
        return watch_live_timelength;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setTotal_timelength(String total_timelength) {
        this.total_timelength = total_timelength;
    }

    public void setWatch_live_number(String watch_live_number) {
        this.watch_live_number = watch_live_number;
    }

    public void setWatch_live_timelength(String watch_live_timelength) {
        this.watch_live_timelength = watch_live_timelength;
    }
}
