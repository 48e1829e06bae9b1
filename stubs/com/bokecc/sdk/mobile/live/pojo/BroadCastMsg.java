// Stand-in for the CC live SDK's BroadCastMsg.
package com.bokecc.sdk.mobile.live.pojo;

public class BroadCastMsg {
}
