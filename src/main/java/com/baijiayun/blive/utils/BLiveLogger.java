package com.baijiayun.blive.utils;

import android.util.Log;

/** Debug log of the BLive engine, under one tag. */
public class BLiveLogger {
    private static final String TAG = "BLive";

    public static void d(String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(TAG, String.valueOf(msg));
    }
}
