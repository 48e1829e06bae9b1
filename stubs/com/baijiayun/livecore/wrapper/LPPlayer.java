// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.wrapper.impl.LPVideoView;

/** Plays users' live streams into video views; the stand-in carries no streams, so it only binds them. */
public class LPPlayer {
    private String playingUserId;
    private LPVideoView videoView;

    public void playVideo(String userId, LPVideoView videoView) {
        this.playingUserId = userId;
        this.videoView = videoView;
    }
}
