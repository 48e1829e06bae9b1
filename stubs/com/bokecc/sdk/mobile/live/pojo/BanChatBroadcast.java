// Stand-in for the CC live SDK's BanChatBroadcast.
package com.bokecc.sdk.mobile.live.pojo;

public class BanChatBroadcast {
}
