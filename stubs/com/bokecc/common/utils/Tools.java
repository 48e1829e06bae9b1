// Stand-in for the CC live SDK's Tools.
package com.bokecc.common.utils;

import android.util.Log;

public class Tools {
    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
