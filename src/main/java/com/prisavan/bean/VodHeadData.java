/*
 * Holds a video watching summary as strings: total time length, watched time length and watched
 * video count, plus an error code and message. Nothing is parsed or checked, so callers convert
 * the numbers themselves.
 */
package com.prisavan.bean;

import java.io.Serializable;

/**
 * <p>功能描述: "module": {
 * "total_timelength": "时间",
 * "watch_video_timelength": "时间",
 * "watch_video_number": "数量"
 * }</p>
 */
public class VodHeadData implements Serializable {
    /**
     * The field names keep the underscored keys shown in the class comment, so a name-based JSON
     * mapping matches them without annotations.
     */
    private String total_timelength;
    private String watch_video_timelength;
    private String watch_video_number;
    /**
     * Stored as a string like the other fields, so callers compare it as text rather than as a
     * number.
     */
    private String errcode;
    private String errmsg;

    public String getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getTotal_timelength() {
        return total_timelength;
    }

    public String getWatch_video_number() {
        return watch_video_number;
    }

    public String getWatch_video_timelength() {
        return watch_video_timelength;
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

    public void setWatch_video_number(String watch_video_number) {
        this.watch_video_number = watch_video_number;
    }

    public void setWatch_video_timelength(String watch_video_timelength) {
        this.watch_video_timelength = watch_video_timelength;
    }
}
