package com.prisavan.cclive.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.DWLive;

import listener.CCLiveControllerListener;

/**
 * Control bar over the CC live video: the title, the room state (countdown before the start, then
 * "live"), a play/stop toggle, window switching between video and slides, and fullscreen.
 */
public class CCLiveMediaController extends LinearLayout {
    private final TextView titleText;
    private final TextView stateText;
    private final TextView playText;
    private final TextView fullscreenText;
    private CCLiveControllerListener listener;
    private DWLive dwLive;
    private View parentLayout;
    private int normalHeight;
    private boolean fullscreen;
    /**
     * The initial values match the initial labels: the video is in the main area and "暂停" is shown
     * because the stream counts as playing.
     */
    private boolean videoInMain = true;
    private boolean playing = true;

    public CCLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleText = addText("");
        stateText = addText("");
        playText = addText("暂停");
        fullscreenText = addText("全屏");
        // The toggle stays hidden until setLiving(true).
        playText.setVisibility(GONE);
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        // Padding is given in pixels, not dp.
        view.setPadding(12, 8, 12, 8);
        addView(view);
        return view;
    }

    public void setCCLiveControllerListener(CCLiveControllerListener listener) {
        this.listener = listener;
    }

    public void setDWLive(DWLive dwLive) {
        this.dwLive = dwLive;
    }

    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** Wires the buttons; the listener, DWLive and parent layout are set first. */
    public void init() {
        playText.setOnClickListener(v -> togglePlay());
        fullscreenText.setOnClickListener(v -> setFullscreen(!fullscreen));
    }

    /** Stops or restarts the room's stream; only offered while the class is live. */
    private void togglePlay() {
        // Before setDWLive, a tap does nothing and the state stays unchanged.
        if (dwLive == null) {
            return;
        }
        // The flag flips first. The label then shows the action the next tap will take: "暂停" while
        // playing, "播放" while stopped.
        playing = !playing;
        if (playing) {
            dwLive.start();
        } else {
            dwLive.stop();
        }
        playText.setText(playing ? "暂停" : "播放");
        if (listener != null) {
            listener.onPlayingChanged(playing);
        }
    }

    public void setCountdown(String days, String hours, String minutes, String seconds) {
        // The four parts are joined with no separators, so any units must be part of the strings.
        stateText.setText("距离开播：" + days + hours + minutes + seconds);
    }

    public void setLiving(boolean living) {
        // The playing flag is not reset here, so the toggle keeps its last label.
        stateText.setText(living ? "直播中" : "未开播");
        playText.setVisibility(living ? VISIBLE : GONE);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Fullscreen turns the screen to landscape and lets the parent layout fill it. */
    public void setFullscreen(boolean full) {
        // Repeated calls do nothing. Without this, a second "on" would save MATCH_PARENT as the
        // height to restore.
        if (full == fullscreen) {
            return;
        }
        fullscreen = full;
        if (parentLayout != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            if (full) {
                // The height is saved on entry and restored on exit, so exiting before ever
                // entering restores 0.
                normalHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = normalHeight;
            }
            parentLayout.setLayoutParams(params);
        }
        // The orientation changes only when the context is the Activity itself. A wrapped context
        // skips it.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fullscreenText.setText(full ? "退出全屏" : "全屏");
        if (listener != null) {
            // The layout callback always runs before the changed callback.
            listener.onFullscreenLayout(full, videoInMain);
            listener.onFullscreenChanged(full);
        }
    }

    /** Swaps the video and the slides between the main area and the small window. */
    public void switchWindow() {
        videoInMain = !videoInMain;
        if (listener != null) {
            listener.onSwitchWindow(videoInMain, fullscreen);
        }
    }
}
