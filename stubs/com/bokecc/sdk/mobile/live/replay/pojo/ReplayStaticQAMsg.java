// Stand-in for the CC live SDK's ReplayStaticQAMsg.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticQAMsg {
}
