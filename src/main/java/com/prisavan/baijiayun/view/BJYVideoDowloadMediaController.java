package com.prisavan.baijiayun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;

/**
 * The control bar of the player for downloaded BaijiaYun videos (also plays one online by id):
 * play/pause, seek, full screen and lock.
 */
public class BJYVideoDowloadMediaController extends BJYMediaControllerBase {
    public final TextView currentTimeText;
    public final TextView totalTimeText;
    public final ImageView playPauseButton;
    /** Position in milliseconds that the player last reported. */
    public int seekPosition;
    /**
     * False until set, so the video counts as online and needs the network to start.
     */
    private boolean local;

    public BJYVideoDowloadMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTimeText = timeView;
        totalTimeText = totalView;
        playPauseButton = playView;
    }

    /** Whether the video is a downloaded file; one from the service needs the network to play on. */
    public void setLocal(boolean local) {
        this.local = local;
    }

    @Override
    protected void togglePlay() {
        // Only starting an online video while offline is blocked. Pausing, and playing a
        // downloaded file, always go through.
        if (!local && player != null && !player.isPlaying() && !NetworkUtils.isNetworkConnected(getContext())) {
            ToastUtils.makeText(getContext(), "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
            return;
        }
        super.togglePlay();
    }
}
