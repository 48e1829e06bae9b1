// Stand-in for the BaijiaYun common network library (not served; part of the native SDKs): only what this app calls.
package com.baijiahulian.common.networkv2_ws.common;

import java.util.List;

public interface IBJNetworkClient {
    void connect();

    void disconnect();

    String getAddress();

    void setAddress(String address);

    String getClientName();

    void setClientName(String clientName);

    BJNetworkClientType getClientType();

    List<BJMessageBody> getRequestQueue();

    BJNetworkClientState getState();

    void sendMessage(String message);

    void sendMessage(String message, int retryCount);

    void setListener(BJNetworkClientListener listener);
}
