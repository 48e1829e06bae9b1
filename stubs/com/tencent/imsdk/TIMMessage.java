// Stand-in for the Tencent IM SDK's TIMMessage: a message made of elements, with its sender and time once sent.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private String sender;
    private TIMConversation conversation;
    private long timestamp;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /** Send time, in seconds. */
    public long timestamp() {
        return timestamp;
    }

    /** Whether the logged-in user sent it. */
    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public void getSenderProfile(final TIMValueCallBack<TIMUserProfile> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        if (sender == null) {
            manager.post(() -> callBack.onError(6004, "message not sent"));
            return;
        }
        final TIMUserProfile profile = manager.profileOf(sender);
        manager.post(() -> callBack.onSuccess(profile));
    }

    void sent(String sender, TIMConversation conversation, long timestamp) {
        this.sender = sender;
        this.conversation = conversation;
        this.timestamp = timestamp;
    }
}
