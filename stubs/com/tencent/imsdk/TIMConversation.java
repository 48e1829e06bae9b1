// Stand-in for the Tencent IM SDK's TIMConversation: a conversation with a group, holding its messages in memory.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Sends as the logged-in user; the message also comes back to the message listeners. */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        String sender = manager.getLoginUser();
        if (sender == null) {
            manager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        msg.sent(sender, this, System.currentTimeMillis() / 1000);
        synchronized (messages) {
            messages.add(msg);
        }
        manager.post(() -> callBack.onSuccess(msg));
        manager.deliver(msg);
    }

    /** Up to count messages older than lastMsg (the newest ones when it is null), newest first. */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (messages) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        TIMManager.getInstance().post(() -> callBack.onSuccess(result));
    }
}
