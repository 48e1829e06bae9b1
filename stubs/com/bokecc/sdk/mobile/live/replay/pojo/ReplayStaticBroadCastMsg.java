// Stand-in for the CC live SDK's ReplayStaticBroadCastMsg.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticBroadCastMsg {
}
