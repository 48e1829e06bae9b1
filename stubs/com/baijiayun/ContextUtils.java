// Stand-in for the BaijiaYun WebRTC fork class com.baijiayun.ContextUtils: holds the application context.
package com.baijiayun;

import android.content.Context;

public class ContextUtils {
    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
