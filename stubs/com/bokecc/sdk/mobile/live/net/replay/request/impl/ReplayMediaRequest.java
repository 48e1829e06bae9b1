// Stand-in for the CC live SDK's ReplayMediaRequest.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

public class ReplayMediaRequest {
}
