// Stand-in for the BaijiaYun common network library (not served; part of the native SDKs): only what this app calls.
package com.baijiahulian.common.networkv2_ws.common;

public interface BJNetworkClientListener {
    void onFailure(IBJNetworkClient client, Exception e);

    void onClose(IBJNetworkClient client);

    void onStateChanged(IBJNetworkClient client, BJNetworkClientState state);

    void onSentMessageFailure(IBJNetworkClient client, BJMessageBody body);
}
