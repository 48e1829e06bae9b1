package com.prisavan.baijiayun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.utils.ShareHelper;
import com.prisavan_health.R;

/**
 * The control bar of a BaijiaYun replay room (online or downloaded): besides play/pause, seek,
 * full screen and lock it swaps the slides and the teacher's video between the big and the small
 * place, and offers download and share.
 */
public class BJYReplayMediaController extends BJYMediaControllerBase {

    public interface ScreenCutListener {
        void onScreenCutChanged(boolean isPptInMainView, boolean isFullScreen);
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(boolean isWifi);
    }

    public interface DownloadListener2 {
        void onDownload(boolean show);
    }

    public interface ShareDataProvider {
        /** Link, title, description (and more). */
        String[] provideShareInfo();
    }

    public interface ScaleChangeListener {
        void onScaleChanged(boolean isFullScreen, boolean isPptInMainView);
    }

    /**
     * Adds nothing to OnLockChangeListener, so it can be passed to setOnLockChangeListener.
     */
    public interface LockChangeListener extends OnLockChangeListener {
    }

    public final TextView nowTimeTextView;
    public final TextView allTimeTextView;
    /**
     * playButton and playPauseView both point to the base class's playView, the same single view.
     */
    public final ImageView playButton;
    public final ImageView playPauseView;
    /** Position in milliseconds that the player last reported. */
    public int seekTargetPosition;
    /** 0 playing, 1 paused. */
    public int orientationFlag;
    private final View replayPanel;
    private final TextView switchView;
    private final TextView downloadView;
    private final TextView shareView;
    /**
     * The slides start in the big place.
     */
    private boolean pptInMainView = true;
    private boolean clickable = true;
    private ScreenCutListener screenCutListener;
    private NetworkChangeListener networkListener;
    private DownloadListener2 downloadListener;
    private ShareDataProvider shareProvider;
    private ScaleChangeListener scaleListener;

    public BJYReplayMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These fields are the base views under other names, not new views. Changing one changes
        // the other.
        nowTimeTextView = timeView;
        allTimeTextView = totalView;
        playButton = playView;
        playPauseView = playView;
        switchView = addText(controllerLayout, "切换");
        downloadView = addText(controllerLayout, "下载");
        shareView = addText(controllerLayout, "分享");
        LinearLayout replay = addOverlay(new LinearLayout(context));
        replay.setOrientation(LinearLayout.VERTICAL);
        addText(replay, "回放已结束");
        // Hides the end panel and shows the bottom bar again, in case it was hidden, before
        // replaying.
        addText(replay, "重新播放").setOnClickListener(v -> {
            showReplayPanel(GONE);
            controllerLayout.setVisibility(VISIBLE);
            if (player != null) {
                player.rePlay();
            }
        });
        replayPanel = replay;

        switchView.setOnClickListener(v -> toggleScreenCut());
        downloadView.setOnClickListener(v -> {
            if (downloadListener != null) {
                downloadListener.onDownload(true);
            }
        });
        shareView.setOnClickListener(v -> {
            String[] info = shareProvider == null ? null : shareProvider.provideShareInfo();
            // With no provider, a null array or fewer than three entries, the tap does nothing.
            // The first three entries are passed in order.
            if (info != null && info.length >= 3) {
                ShareHelper.showShareDialog(getContext(), info[0], info[1], info[2], R.mipmap.logo_default);
            }
        });
    }

    @Override
    protected void togglePlay() {
        // Read before the toggle, so the flag follows the user's action: playing gives 1 (paused),
        // anything else gives 0. With no player it is set to 0.
        boolean wasPlaying = player != null && player.isPlaying();
        super.togglePlay();
        orientationFlag = wasPlaying ? 1 : 0;
    }

    @Override
    protected void onFullscreenChanged(boolean fullscreen) {
        if (scaleListener != null) {
            scaleListener.onScaleChanged(fullscreen, pptInMainView);
        }
    }

    /** Also tells the screen whether the phone is on Wi-Fi (downloads wait for it). */
    @Override
    public void setPlayer(IBJYVideoPlayer player) {
        super.setPlayer(player);
        if (networkListener != null) {
            // Wi-Fi is checked once, when a player is set. Later network changes are not reported
            // from here.
            networkListener.onNetworkChanged(onWifi());
        }
    }

    /** Swaps the slides and the video between the big and the small place. */
    public void toggleScreenCut() {
        // While swapping is off, the tap is ignored and the listener is not told.
        if (!clickable) {
            return;
        }
        pptInMainView = !pptInMainView;
        if (screenCutListener != null) {
            // Gets the new placement and the base class's current full-screen state.
            screenCutListener.onScreenCutChanged(pptInMainView, isFullscreen());
        }
    }

    /** Whether swapping is allowed (not while only one of the two is shown). */
    public void setisclicks(boolean clickable) {
        this.clickable = clickable;
    }

    public void showReplayPanel(int visibility) {
        replayPanel.setVisibility(visibility);
    }

    /** A downloaded replay offers no download. */
    public void setLocal(boolean local) {
        downloadView.setVisibility(local ? GONE : VISIBLE);
    }

    public void hideShareView() {
        shareView.setVisibility(GONE);
    }

    /** The room now playing; swapping is offered once there is one. */
    public void setVodId(String vodId) {
        // A null id disables the swap button but leaves it visible.
        switchView.setEnabled(vodId != null);
    }

    public void setOnPPPTandVideoListener(ScreenCutListener listener) {
        screenCutListener = listener;
    }

    public void setNetWorkChangeListener(NetworkChangeListener listener) {
        networkListener = listener;
    }

    public void setOnDownloadListener(DownloadListener2 listener) {
        downloadListener = listener;
    }

    public void setShareListener(ShareDataProvider provider) {
        shareProvider = provider;
    }

    public void setOnScaleChangeListener(ScaleChangeListener listener) {
        scaleListener = listener;
    }
}
