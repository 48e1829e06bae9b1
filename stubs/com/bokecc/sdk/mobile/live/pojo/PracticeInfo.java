// Stand-in for the CC live SDK's PracticeInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PracticeInfo {
}
