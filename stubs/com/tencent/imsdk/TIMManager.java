// Stand-in for the Tencent IM SDK's TIMManager. An in-process stand-in for the IM service: login succeeds for any user,
// conversations keep their messages in memory, and a message sent to a conversation comes back to
// the registered message listeners. Every callback runs on the main looper.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private volatile String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        return true;
    }

    /**
     * Login always succeeds here and the user signature is ignored, unlike the Tencent IM SDK,
     * which checks the signature with the service and reports failure through onError.
     */
    public void login(String identifier, String userSig, final TIMCallBack callBack) {
        loginUser = identifier;
        post(callBack::onSuccess);
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = null;
        if (callBack != null) {
            post(callBack::onSuccess);
        }
    }

    /** The logged-in user's id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        TIMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    synchronized TIMUserProfile profileOf(String identifier) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) {
            profile = new TIMUserProfile(identifier);
            profiles.put(identifier, profile);
        }
        return profile;
    }

    /** Hands a new message to the listeners in turn, until one of them keeps it. */
    void deliver(final TIMMessage message) {
        post(() -> {
            List<TIMMessage> batch = Collections.singletonList(message);
            for (TIMMessageListener listener : listeners) {
                if (listener.onNewMessages(batch)) {
                    break;
                }
            }
        });
    }

    void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
