// Stand-in for the Getui push SDK's PushManager. The push service cannot be reached here, so the
// device never gets a client id and feedback reports are not delivered.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** No registration with the push service ever completes, so there is no client id. */
    public String getClientid(Context context) {
        return null;
    }

    /** A feedback report needs the push service; it is never sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
