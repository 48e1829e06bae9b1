package com.prisavan.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores a click coming within a second of the last one it let through.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 1000;
    /**
     * Starting one interval back lets the very first click through, since elapsedRealtime is never
     * negative.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        // Time since boot does not jump when the wall clock is changed. Views sharing one instance
        // are throttled together.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onThrottledClick(v);
        }
    }

    public abstract void onThrottledClick(View v);
}
