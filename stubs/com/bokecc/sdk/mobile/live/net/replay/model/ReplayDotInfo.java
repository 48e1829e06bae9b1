// Stand-in for the CC live SDK's ReplayDotInfo.
package com.bokecc.sdk.mobile.live.net.replay.model;

public class ReplayDotInfo {
}
