package com.baijiayun.blive.bean;

import com.google.gson.JsonObject;

/** The web API's reply envelope: code 0 is success, data holds the payload. */
public class ResponseModel {
    /**
     * Starts at -1 so a reply without a code does not count as success.
     */
    private int code = -1;
    private String msg;
    private JsonObject data;

    public boolean isSuccess() {
        return code == 0;
    }

    public JsonObject getData() {
        return data;
    }
}
