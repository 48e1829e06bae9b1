package com.baijiayun.blive.bean;

/** A room-server address handed out with the room token. */
public class Agent {
    /**
     * Set only from the parsed reply; there is no setter.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
