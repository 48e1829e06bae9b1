// Stand-in for the CC live SDK's ReplayLoginRequest.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

public class ReplayLoginRequest {
}
