// Stand-in for the CC live SDK's LotteryAction.
package com.bokecc.sdk.mobile.live.pojo;

public class LotteryAction {
}
