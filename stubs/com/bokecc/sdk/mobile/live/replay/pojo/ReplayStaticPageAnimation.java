// Stand-in for the CC live SDK's ReplayStaticPageAnimation.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayStaticPageAnimation {
}
