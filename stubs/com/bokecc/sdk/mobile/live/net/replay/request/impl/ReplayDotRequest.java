// Stand-in for the CC live SDK's ReplayDotRequest.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

public class ReplayDotRequest {
}
