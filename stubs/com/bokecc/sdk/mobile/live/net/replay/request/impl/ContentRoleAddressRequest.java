// Stand-in for the CC live SDK's ContentRoleAddressRequest.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

public class ContentRoleAddressRequest {
}
