// Stand-in for the BaijiaYun common network library (not served; part of the native SDKs): only what this app calls.
package com.baijiahulian.common.networkv2;

/** An HTTP request that failed. */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
