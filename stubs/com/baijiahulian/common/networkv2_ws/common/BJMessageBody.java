// Stand-in for the BaijiaYun common network library (not served; part of the native SDKs): only what this app calls.
package com.baijiahulian.common.networkv2_ws.common;

/** A message waiting to be sent, with the number of retries it has left. */
public class BJMessageBody {
    private final String content;
    public int retryCount;

    public BJMessageBody(String content, int retryCount) {
        this.content = content;
        this.retryCount = retryCount;
    }

    public String getContent() {
        return content;
    }
}
