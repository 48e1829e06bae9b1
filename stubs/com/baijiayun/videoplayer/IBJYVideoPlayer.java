// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

public interface IBJYVideoPlayer {
    void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener);

    void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener);

    void bindPlayerView(BJYPlayerView playerView);

    void setupOnlineVideoWithId(long videoId, String token);

    void setupLocalVideoWithDownloadModel(DownloadModel model);

    void supportLooping(boolean looping);

    void play();

    void pause();

    void stop();

    void rePlay();

    /** Seeks to a position in seconds. */
    void seek(int seconds);

    /** The position in milliseconds. */
    int getCurrentPosition();

    boolean isPlaying();

    void release();
}
