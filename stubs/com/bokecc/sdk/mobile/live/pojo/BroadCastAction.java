// Stand-in for the CC live SDK's BroadCastAction.
package com.bokecc.sdk.mobile.live.pojo;

public class BroadCastAction {
}
