package com.prisavan.exoplayer;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseActivity;

/**
 * Keeps the screen on while the video is shown and ties the view returned by getVideoPlayer to
 * this activity's lifecycle.
 */
public abstract  class VideoPlayerActivity extends BaseActivity {

    public abstract ExoVideoView getVideoPlayer();
    @Override
    protected void onCreate(Bundle b) {
        getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        super.onCreate(b);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getVideoPlayer is called again on each use, so it should return the same view each
        // time and may return null.
        if (getVideoPlayer() != null) {
            getVideoPlayer().releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getVideoPlayer() != null) {
            getVideoPlayer().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getVideoPlayer()!=null) {
            getVideoPlayer().onResume();
        }
    }


    @Override
    protected void onStop() {
        // onStop calls onHostPause on the view, in addition to what onPause already did.
        super.onStop();
        if (getVideoPlayer()!=null) {
            getVideoPlayer().pausePlayer();
        }
    }

}
