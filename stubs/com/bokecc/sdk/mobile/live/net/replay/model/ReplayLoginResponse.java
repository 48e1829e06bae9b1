// Stand-in for the CC live SDK's ReplayLoginResponse.
package com.bokecc.sdk.mobile.live.net.replay.model;

public class ReplayLoginResponse {
}
