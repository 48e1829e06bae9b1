// Stand-in for the CC live SDK's ReplayPageInfo.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayPageInfo {
}
