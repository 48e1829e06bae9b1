// Stand-in for the CC live SDK's ReplayDrawData.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayDrawData {
}
