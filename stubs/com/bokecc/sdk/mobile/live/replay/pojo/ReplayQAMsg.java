// Stand-in for the CC live SDK's ReplayQAMsg.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayQAMsg {
}
