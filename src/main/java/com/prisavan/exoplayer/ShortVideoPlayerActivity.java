package com.prisavan.exoplayer;

import android.os.Bundle;
import android.view.WindowManager;

import com.prisavan.activities.BaseActivity;

/**
 * Keeps the screen on and ties the short-video view returned by getVideoPlayer to this
 * activity's lifecycle.
 */
public abstract class ShortVideoPlayerActivity extends BaseActivity {

    public abstract ShortVideoPlayerView getVideoPlayer();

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
        // getVideoPlayer is called twice here, so it should return the same view every time;
        // null is allowed.
        if (getVideoPlayer() != null) {
            getVideoPlayer().release();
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
        if (getVideoPlayer() != null) {
            getVideoPlayer().onResume();
        }
    }


    @Override
    protected void onStop() {
        // The pause is requested on stop as well, after onPause has already run.
        super.onStop();
        if (getVideoPlayer() != null) {
            getVideoPlayer().requestPause();
        }
    }

}
