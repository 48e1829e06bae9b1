// Stand-in for the CC live SDK's LiveLineInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class LiveLineInfo {
}
