/*
 * Handles the result of joining a ChatFragment's group chat room: errors retry the login while
 * count is below 4, and success updates the user's nickname and icon, then posts message 7 to the
 * fragment's handler.
 */
package com.prisavan.zhanshi.fragment;

import com.prisavan.App;
import com.prisavan.utils.AppLogger;
import com.tencent.imsdk.TIMCallBack;

class GroupChatCallback implements TIMCallBack {

    final ChatFragment chatFragment;

    GroupChatCallback(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onError(int i, String s) {
        chatFragment.dismissLoading();
        // Once retries run out, a dialog that closes the activity appears only when distance is 0
        // or less; otherwise the error is just logged.
        if (chatFragment.count < 4) {
            chatFragment.count++;
            // 重新登录聊天室
            chatFragment.loginChatRoom();
        } else {
            if (chatFragment.distance <= 0L) {
                chatFragment.showConfirmDialog("聊天室初始化失败,请退出重新进入！", (which, view) -> chatFragment.getActivity().finish());
            }
        }

        //登录IM失败，根据重试次数处理事件
        AppLogger.logError(chatFragment.tag + "  初始化群聊天室失败", i + " errocode  " + s + "  erromsg");
    }

    @Override
    public void onSuccess() {
        AppLogger.logError(chatFragment.tag, " 登录群聊天室成功");
        //更新自己的昵称和头像
        chatFragment.updateSelfProfile(chatFragment.liveNickName, App.loadAccount(chatFragment.context).getIcon());
        chatFragment.handler.sendEmptyMessage(7);
    }
}
