package com.prisavan.baijiayun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.App;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ShareHelper;
import com.prisavan_health.R;

/**
 * The control bar over a BaijiaYun recorded video: besides play/pause, seek, full screen and lock it
 * shows the loading state, the cover (also when playing waits because the phone is on mobile data),
 * the replay panel at the end, and the download and share buttons.
 */
public class BJYVideoMediaController extends BJYMediaControllerBase {

    public interface OnDownloadListener {
        /** {@code onWifi}: whether the phone is on Wi-Fi now. */
        void onDownloadClick(boolean onWifi);
    }

    public interface OnScaleChangeListener {
        void onScaleChanged(boolean isFullScreen);
    }

    public interface ShareListener {
        /** Title, link and description of what is shared. */
        String[] getShareData();
    }

    public interface OnNetworkChangeListener {
        void onNetworkChanged(boolean onMobileData);

        /** Whether the phone has a network at all. */
        default void onStatusChanged(boolean connected) {
        }
    }

    public interface OnReplayListener {
        /** Told with true when the user chose to watch the video again from its end. */
        void onReplayChanged(boolean isReplay);
    }

    public final TextView currentTimeView;
    public final TextView totalTimeView;
    public final ImageView playPauseView;
    public final View loadingLayout;
    /** The big play button shown before a video is playing. */
    public final View playFirstView;
    /** The panel shown when the video has ended. */
    public final View replayCoverView;
    /** Position in milliseconds that the player last reported. */
    public int seekTarget;
    /** Set when the phone is on mobile data: the first video then waits on its cover for a tap. */
    public boolean networkPaused;
    /** 0 playing, 1 paused by the user or waiting on the cover. */
    public int playState;
    private final LinearLayout coverLayout;
    private final NetworkImageView coverView;
    private final TextView replayTipView;
    private final TextView downloadView;
    private final TextView shareView;
    private OnDownloadListener downloadListener;
    private OnScaleChangeListener scaleListener;
    private ShareListener shareListener;
    private OnNetworkChangeListener networkListener;
    private OnReplayListener replayListener;

    public BJYVideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentTimeView = timeView;
        totalTimeView = totalView;
        playPauseView = playView;
        downloadView = addText(controllerLayout, "下载");
        // Download and share stay hidden until setDownbtnvisibility and setVodId show them.
        downloadView.setVisibility(GONE);
        shareView = addText(controllerLayout, "分享");
        shareView.setVisibility(GONE);

        // Overlays are added as cover, loading, first play, then replay panel, so each later one
        // is drawn above the earlier ones.
        coverLayout = addOverlay(new LinearLayout(context));
        coverLayout.setOrientation(LinearLayout.VERTICAL);
        coverView = new NetworkImageView(context);
        coverView.setDefaultImageResId(R.mipmap.defualt_video_cover_image);
        coverLayout.addView(coverView);
        addText(coverLayout, "当前为非WiFi网络，播放将消耗流量");
        addText(coverLayout, "继续播放").setOnClickListener(v -> resume());

        loadingLayout = addOverlay(new TextView(context));
        ((TextView) loadingLayout).setText("加载中…");
        playFirstView = addOverlay(new TextView(context));
        ((TextView) playFirstView).setText("播放");
        // Unlike the other overlays, which addOverlay hides, the first play button is shown from
        // the start.
        playFirstView.setVisibility(VISIBLE);
        playFirstView.setOnClickListener(v -> resume());

        LinearLayout replay = addOverlay(new LinearLayout(context));
        replay.setOrientation(LinearLayout.VERTICAL);
        replayTipView = addText(replay, "当前视频已播放完成");
        addText(replay, "重新播放").setOnClickListener(v -> {
            // Hides the end panel and shows the bottom bar again before replaying. The listener is
            // told even when there is no player.
            showReplayView(GONE);
            controllerLayout.setVisibility(VISIBLE);
            if (player != null) {
                player.rePlay();
            }
            if (replayListener != null) {
                replayListener.onReplayChanged(true);
            }
        });
        replayCoverView = replay;

        downloadView.setOnClickListener(v -> {
            if (downloadListener != null) {
                // Wi-Fi is checked at the moment of the tap, not when the player was set.
                downloadListener.onDownloadClick(onWifi());
            }
        });
        shareView.setOnClickListener(v -> {
            String[] data = shareListener == null ? null : shareListener.getShareData();
            // The entries are passed as index 1, then 0, then 2, matching the listener's title,
            // link, description order. The title and link must not be null; the description may
            // be.
            if (data != null && data.length >= 3 && data[0] != null && data[1] != null) {
                ShareHelper.showShareDialog(getContext(), data[1], data[0], data[2], R.mipmap.logo_default);
            }
        });
    }

    /** Plays on from the cover or the first play button. */
    private void resume() {
        // Both the cover and the first play button are hidden, so either path leaves no overlay
        // waiting for a tap.
        coverLayout.setVisibility(GONE);
        playFirstView.setVisibility(GONE);
        // The state is set to playing even when there is no player to start.
        playState = 0;
        if (player != null) {
            player.play();
        }
    }

    @Override
    protected void togglePlay() {
        boolean wasPlaying = player != null && player.isPlaying();
        super.togglePlay();
        // Read before the toggle: playing gives 1 (paused), anything else gives 0.
        playState = wasPlaying ? 1 : 0;
        // Starting playback by the play button also removes a cover that was waiting for a tap.
        if (!wasPlaying) {
            coverLayout.setVisibility(GONE);
        }
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        if (scaleListener != null) {
            scaleListener.onScaleChanged(fullscreen);
        }
    }

    /** Also checks the network: on mobile data the first video waits on its cover. */
    @Override
    public void setPlayer(IBJYVideoPlayer player) {
        super.setPlayer(player);
        boolean connected = NetworkUtils.isNetworkConnected(getContext());
        // True only with a network that is not Wi-Fi. With no network at all it stays false.
        networkPaused = connected && !onWifi();
        if (networkListener != null) {
            // The connection state is reported before the mobile-data state.
            networkListener.onStatusChanged(connected);
            networkListener.onNetworkChanged(networkPaused);
        }
    }

    /** Shows the cover of the current video, with the button that plays on. */
    public void showVideoCover() {
        coverLayout.setVisibility(VISIBLE);
    }

    public void showReplayView(int visibility) {
        replayCoverView.setVisibility(visibility);
    }

    public void setReplayTipTxt(String text) {
        replayTipView.setText(text);
    }

    public void setVideocover(String url) {
        coverView.setImageUrl(url, App.imageLoader);
    }

    /** The video now set up; sharing is offered once there is one. */
    public void setVodId(String vodId) {
        // Hiding share for a null id keeps it from showing before a video is set.
        shareView.setVisibility(vodId == null ? GONE : VISIBLE);
    }

    /** The download button shows only for bought lessons. */
    public void setDownbtnvisibility(int visibility) {
        downloadView.setVisibility(visibility);
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void setNetWorkChangeListener(OnNetworkChangeListener listener) {
        networkListener = listener;
    }

    public void setOnReplayChangeListener(OnReplayListener listener) {
        replayListener = listener;
    }
}
