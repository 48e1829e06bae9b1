// Stand-in for the CC live SDK's PracticeSubmitResultInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PracticeSubmitResultInfo {
}
