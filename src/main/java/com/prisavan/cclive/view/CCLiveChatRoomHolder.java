/*
 * Holds one static reference to the chat room activity that any code can read or set.
 */
package com.prisavan.cclive.view;

import com.prisavan.cclive.activity.CCLiveChatRoomActivity;

/**
 * 保存聊天室页面的静态引用
 */
public class CCLiveChatRoomHolder {

    public  static CCLiveChatRoomActivity chatRoomActivity;
}
