// Stand-in for the CC live SDK's ReplayPracticeInfo.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayPracticeInfo {
}
