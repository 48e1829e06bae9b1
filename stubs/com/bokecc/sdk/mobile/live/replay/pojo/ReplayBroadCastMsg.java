// Stand-in for the CC live SDK's ReplayBroadCastMsg.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayBroadCastMsg {
}
