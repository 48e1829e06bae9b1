// Stand-in for the CC live SDK's ELog: the SDK's logger, writing to the Android log.
package com.bokecc.sdk.mobile.live.logging;

import android.util.Log;

public class ELog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
