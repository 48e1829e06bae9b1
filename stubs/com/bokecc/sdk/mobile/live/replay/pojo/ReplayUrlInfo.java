// Stand-in for the CC live SDK's ReplayUrlInfo.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayUrlInfo {
}
