// Stand-in for the CC live SDK's ReplayStaticPageInfo.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticPageInfo {
}
