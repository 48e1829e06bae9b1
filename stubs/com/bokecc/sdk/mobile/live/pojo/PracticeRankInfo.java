// Stand-in for the CC live SDK's PracticeRankInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PracticeRankInfo {
}
