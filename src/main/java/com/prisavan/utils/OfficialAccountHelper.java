package com.prisavan.utils;

import android.app.Activity;

/**
 * Opens the official-account page of a live class (a WeChat mini-program path).
 */
public class OfficialAccountHelper {

    public static boolean open(Activity activity, String path, String userName) {
        return JumpUtils.openMiniProgram(activity, path, userName);
    }
}
