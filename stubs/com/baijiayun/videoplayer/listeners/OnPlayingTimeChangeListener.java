// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer.listeners;

public interface OnPlayingTimeChangeListener {
    /** Position and duration in seconds. */
    void onPlayingTimeChange(int currentTime, int duration);
}
