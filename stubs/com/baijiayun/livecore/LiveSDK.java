// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
// Rooms live in this process: users who enter the same room id see each other's chat, presenters and class events.
package com.baijiayun.livecore;

import android.content.Context;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

public final class LiveSDK {
    /** The customer's environment prefix on the live service. */
    public static String customEnvironmentPrefix;

    private LiveSDK() {
    }

    /** Returns the room at once; the listener hears of the entry on the main thread. */
    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        return new LiveRoom(model, listener);
    }
}
