package com.prisavan.cclive.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.prisavan_health.R;

import listener.ReplayControllerListener;

/**
 * Control bar over a CC replay: title, play button, seek bar with the current and total time, a
 * loading spinner, window switching and fullscreen. The screen drives the play button and the seek
 * bar itself through the public views.
 */
public class CCReplayMediaController extends LinearLayout {
    public final ImageView playButton;
    public final SeekBar seekBar;
    public final TextView currentTimeText;
    public final TextView totalTimeText;
    public final View loadingView;
    /** 0 playing (a tap pauses), 1 paused (a tap resumes). */
    public int playbackState = 0;
    /** Last position the screen reported, in ms. */
    public long seekPosition;
    /** Replay length in ms. */
    public long duration;

    private final TextView titleText;
    private final TextView downloadText;
    private final TextView fullscreenText;
    private ReplayControllerListener listener;
    private DWLiveReplay liveReplay;
    private DWReplayPlayer player;
    private String vodId;
    private View parentLayout;
    private int normalHeight;
    private boolean fullscreen;
    private boolean videoInMain = true;

    public CCReplayMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        titleText = addText("");
        playButton = new ImageView(context);
        // The initial icon is pause, matching playbackState 0.
        playButton.setImageResource(R.drawable.zhanshi_icon_pause);
        addView(playButton);
        currentTimeText = addText("00:00:00");
        seekBar = new SeekBar(context);
        // With zero width and weight 1, the seek bar takes the room the other views leave.
        addView(seekBar, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        totalTimeText = addText("00:00:00");
        loadingView = new ProgressBar(context);
        addView(loadingView);
        downloadText = addText("下载");
        fullscreenText = addText("全屏");
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(12, 8, 12, 8);
        addView(view);
        return view;
    }

    public void setCCReplayControllerListener(ReplayControllerListener listener) {
        this.listener = listener;
    }

    public void setDWLiveReplay(DWLiveReplay liveReplay) {
        this.liveReplay = liveReplay;
    }

    public void setPlayer(DWReplayPlayer player) {
        this.player = player;
    }

    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /** The record the download button would fetch. */
    public void setVodId(String vodId) {
        this.vodId = vodId;
    }

    public void setDownbtnvisibility(int visibility) {
        downloadText.setVisibility(visibility);
    }

    /** Wires the fullscreen button; the player, replay and listener are set first. */
    public void init() {
        fullscreenText.setOnClickListener(v -> setFullscreen(!fullscreen));
        // The spinner shows only if the player, the replay and vodId were all set before init.
        // Otherwise it stays hidden.
        loadingView.setVisibility(player != null && liveReplay != null && vodId != null ? VISIBLE : GONE);
    }

    /** 0 shows the pause icon (playing), 1 the play icon (paused). */
    public void setPlayState(int state) {
        playbackState = state;
        playButton.setImageResource(state == 0 ? R.drawable.zhanshi_icon_pause : R.mipmap.zhanshi_icon_play);
        if (listener != null) {
            // The listener gets true only for state 0. Any other value counts as paused.
            listener.onReplayStateChanged(state == 0);
        }
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /** Fullscreen turns the screen to landscape and lets the parent layout fill it. */
    public void setFullscreen(boolean full) {
        // Repeated calls do nothing, so the saved height is never overwritten with MATCH_PARENT.
        if (full == fullscreen) {
            return;
        }
        fullscreen = full;
        if (parentLayout != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            if (full) {
                normalHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.height = normalHeight;
            }
            parentLayout.setLayoutParams(params);
        }
        // The orientation changes only when the context is the Activity itself.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        fullscreenText.setText(full ? "退出全屏" : "全屏");
        if (listener != null) {
            // Only the layout callback is sent here. This bar has no separate fullscreen-changed
            // callback.
            listener.onFullscreenLayout(full, videoInMain);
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
