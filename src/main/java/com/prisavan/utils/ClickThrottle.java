package com.prisavan.utils;

import android.os.SystemClock;

/**
 * App-wide guard against repeated actions: allows one action per interval.
 */
public class ClickThrottle {
    /**
     * Starts far in the past so the first call passes; half of MIN_VALUE keeps the subtraction
     * from overflowing.
     */
    private static long lastActionTime = Long.MIN_VALUE / 2;

    /** true when at least intervalMs passed since the last allowed action (which this one becomes). */
    public static synchronized boolean allowAction(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastActionTime < intervalMs) {
            return false;
        }
        lastActionTime = now;
        return true;
    }

    public static boolean isAllowed(long intervalMs) {
        return allowAction(intervalMs);
    }
}
