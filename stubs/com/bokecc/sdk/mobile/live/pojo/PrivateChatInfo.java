// Stand-in for the CC live SDK's PrivateChatInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class PrivateChatInfo {
}
