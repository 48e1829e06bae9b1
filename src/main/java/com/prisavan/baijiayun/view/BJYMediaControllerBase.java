/*
 * Builds the frame shared by the BaijiaYun control bars: a top bar with title and lock, and a
 * bottom bar with play icon, elapsed time, seek bar, total time and full screen. Subclasses add
 * their own views through addText and addOverlay, and change behaviour by overriding togglePlay
 * and onFullscreenChanged. Play, pause and seek do nothing until setPlayer has been called. Full
 * screen turns the activity and stretches the layout passed to setParentLayout. It saves that
 * layout's height on entering and restores it on leaving.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.prisavan.utils.NetworkUtils;
import com.prisavan_health.R;

/**
 * What the BaijiaYun players' control bars share: the title, play/pause, the seek bar with the
 * position and length, full screen and the lock that keeps the screen from being left by accident.
 */
public class BJYMediaControllerBase extends FrameLayout {

    public interface OnLockChangeListener {
        void onLockChanged(boolean isLocked);
    }

    /** The bottom bar: play/pause, times, seek bar and the buttons. */
    public final LinearLayout controllerLayout;
    public final SeekBar seekBar;
    /** Length of the video in milliseconds. */
    public int duration;
    protected final ImageView playView;
    protected final TextView timeView;
    protected final TextView totalView;
    protected final TextView titleView;
    private final TextView fullscreenView;
    private final TextView lockView;
    private final LinearLayout topBar;
    protected IBJYVideoPlayer player;
    private View parentLayout;
    /**
     * The parent's height from just before full screen was entered; it only holds a real value
     * after the first entry.
     */
    private int normalHeight;
    private boolean fullscreen;
    private boolean locked;
    private OnLockChangeListener lockListener;

    public BJYMediaControllerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        topBar = new LinearLayout(context);
        titleView = addText(topBar, "");
        lockView = addText(topBar, "锁定");
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        controllerLayout = new LinearLayout(context);
        controllerLayout.setGravity(Gravity.CENTER_VERTICAL);
        playView = new ImageView(context);
        playView.setImageResource(R.mipmap.zhanshi_icon_play);
        controllerLayout.addView(playView);
        timeView = addText(controllerLayout, "00:00:00");
        seekBar = new SeekBar(context);
        // Zero width with weight 1 lets the seek bar take whatever width the fixed views beside it
        // leave.
        controllerLayout.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalView = addText(controllerLayout, "00:00:00");
        fullscreenView = addText(controllerLayout, "全屏");
        addView(controllerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        playView.setOnClickListener(v -> togglePlay());
        fullscreenView.setOnClickListener(v -> setFullscreen(!fullscreen));
        lockView.setOnClickListener(v -> {
            locked = !locked;
            lockView.setText(locked ? "解锁" : "锁定");
            // Locking hides only the bottom bar; the top bar holding the lock stays visible so the
            // user can unlock again.
            controllerLayout.setVisibility(locked ? GONE : VISIBLE);
            if (lockListener != null) {
                lockListener.onLockChanged(locked);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress changes while dragging are ignored, so the player seeks once, when the
            // finger is lifted.
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The bar counts seconds, as the player's seek does.
                if (player != null) {
                    player.seek(bar.getProgress());
                }
            }
        });
    }

    /**
     * Padding is given in pixels; subclasses use this helper to add their buttons to
     * controllerLayout or to overlays.
     */
    protected TextView addText(ViewGroup parent, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(12, 8, 12, 8);
        parent.addView(view);
        return view;
    }

    /** A view laid over the video in its middle, hidden at first. */
    protected <T extends View> T addOverlay(T view) {
        view.setVisibility(GONE);
        // Views are added after both bars, and FrameLayout draws later children on top, so
        // overlays cover the bars where they meet.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    protected void togglePlay() {
        if (player == null) {
            return;
        }
        // The choice rests on the player's own state, not on a flag kept here, so it stays right
        // even when playback was started elsewhere.
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    /** Whether the phone is on Wi-Fi now (downloads and playing need no mobile data then). */
    protected boolean onWifi() {
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(getContext());
        // No active network gives null and so false; a network that is known but not connected is
        // also not counted as Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Told after full screen was entered or left. */
    protected void onFullscreenChanged(boolean fullscreen) {
    }

    public void setPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The layout holding the video, which fills the screen in full screen. */
    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setOnLockChangeListener(OnLockChangeListener listener) {
        lockListener = listener;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // The old value decides below whether this call is a real change of mode.
        boolean wasFullscreen = this.fullscreen;
        this.fullscreen = fullscreen;
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Without a parent or params there is nothing to resize, but orientation, text and the
        // hook still follow.
        if (parentLayout != null && parentLayout.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
            // Height is only saved on a real entry; calling setFullscreen(true) twice keeps the
            // saved height (say 600 px) instead of overwriting it with MATCH_PARENT.
            if (fullscreen && !wasFullscreen) {
                normalHeight = params.height;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (!fullscreen && wasFullscreen) {
                params.height = normalHeight;
            }
            // Setting the params again makes the parent lay itself out with the new height.
            parentLayout.setLayoutParams(params);
        }
        fullscreenView.setText(fullscreen ? "退出全屏" : "全屏");
        // The hook runs last, after orientation, height and button text have changed, so
        // subclasses see the finished state when telling their listeners.
        onFullscreenChanged(fullscreen);
    }
}
