// Stand-in for the CC live SDK's LiveQualityInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class LiveQualityInfo {
}
