// Stand-in for the CC live SDK's PracticeStatisInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PracticeStatisInfo {
}
