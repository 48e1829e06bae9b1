// Stand-in for the BaijiaYun common network library (not served; part of the native SDKs): only what this app calls.
package com.baijiahulian.common.networkv2_ws.common;

public enum BJNetworkClientType {
    KCP
}
