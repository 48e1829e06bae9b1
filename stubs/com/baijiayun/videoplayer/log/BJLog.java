// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer.log;

import android.util.Log;

public final class BJLog {
    private BJLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
