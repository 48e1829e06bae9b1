// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {
    void onError(LPError error);

    /** Network of the room (-1: lost). The stand-in's rooms live in this process, so it is never raised. */
    default void onNetworkChanged(int what) {
    }

    /** As onNetworkChanged, under the name other screens use; never raised either. */
    default void onNetworkStateChanged(int state) {
    }
}
