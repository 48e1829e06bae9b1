package com.prisavan.baijiayun.view;

import com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity;

/** The running BaijiaYun live room, for its chat input screen. */
public class LiveChatRoomActivityHolder {
    /**
     * One static slot, so only one room is held at a time. It is null until assigned.
     */
    public static BJYLiveChatRoomActivity liveChatRoomActivity;
}
