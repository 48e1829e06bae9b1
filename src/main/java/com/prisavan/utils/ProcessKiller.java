package com.prisavan.utils;

import android.os.Process;

import com.prisavan.App;

/**
 * Ends the app: closes every screen, then the process.
 */
public class ProcessKiller {

    public static void exitApp() {
        App.exitApp();
        killProcess();
    }

    public static void killProcess() {
        Process.killProcess(Process.myPid());
    }
}
