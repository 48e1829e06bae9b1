// Stand-in for the CC live SDK's ReplayStaticPracticeMsg.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticPracticeMsg {
}
