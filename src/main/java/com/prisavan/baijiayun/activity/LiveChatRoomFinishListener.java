/*
 * A dialog button callback that finishes the given live chat room activity whichever button is
 * pressed, ignoring the position and the view.
 */
package com.prisavan.baijiayun.activity;

import android.view.View;

import com.prisavan.view.ButtonDialog;

class LiveChatRoomFinishListener implements ButtonDialog.ButtonClickCallback {
    final BJYLiveChatRoomActivity activity;

    LiveChatRoomFinishListener(BJYLiveChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int position, View view) {
        activity.finish();
    }
}
