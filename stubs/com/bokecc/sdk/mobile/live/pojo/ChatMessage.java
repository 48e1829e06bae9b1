// Stand-in for the CC live SDK's ChatMessage.
package com.bokecc.sdk.mobile.live.pojo;

public class ChatMessage {
}
