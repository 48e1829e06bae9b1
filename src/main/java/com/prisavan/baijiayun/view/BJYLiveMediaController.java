/*
 * Builds a horizontal bar of five text views for the live room and keeps three flags behind them:
 * full screen, whether the video holds the main place, and whether swapping is allowed. Taps on
 * switch and full screen flip these flags and pass the new values to the listeners set through the
 * setters. Taps on share ask the provider for its strings and open the share dialog. Full screen
 * also turns the activity and stretches the layout given to setParentLayout, so that layout should
 * be set before the first switch. Listeners that are not set yet are skipped.
 */
package com.prisavan.baijiayun.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.livecore.wrapper.LPPlayer;
import com.prisavan.utils.ShareHelper;
import com.prisavan_health.R;

/**
 * The bar over the BaijiaYun live room: title, live state or countdown to the start, switching
 * slides and video, full screen and share.
 */
public class BJYLiveMediaController extends FrameLayout {

    public interface OnScaleChangeListener {
        void onScaleChanged(boolean isFullScreen, boolean isVideoOnMain);
    }

    public interface PPPTVideoListener {
        void onScreenCutChanged(boolean isVideoOnMain, boolean isFullscreen);
    }

    public interface ShareInfoProvider {
        /** url, title, description (and icon). */
        String[] provideShareInfo();
    }

    private final TextView titleView;
    private final TextView stateView;
    private final TextView switchView;
    private final TextView fullscreenView;
    private final TextView shareView;
    private LPPlayer player;
    private View parentLayout;
    private ViewGroup.LayoutParams normalParams;
    private OnScaleChangeListener scaleListener;
    private PPPTVideoListener switchListener;
    private ShareInfoProvider shareProvider;
    private String cover;
    private boolean fullscreen;
    private boolean videoOnMain;
    private boolean clickable = true;

    public BJYLiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = addText(bar, "");
        stateView = addText(bar, "");
        // Only the title and state views get their text later, through setTitle, setLiving and
        // setCountdown.
        switchView = addText(bar, "切换");
        fullscreenView = addText(bar, "全屏");
        shareView = addText(bar, "分享");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        switchView.setOnClickListener(v -> {
            // While swapping is disabled the tap is ignored, so videoOnMain keeps its value and no
            // listener hears of it.
            if (!clickable) {
                return;
            }
            // The flag is flipped before the listener is called, so the listener receives the new
            // placement together with the current full-screen flag.
            videoOnMain = !videoOnMain;
            if (switchListener != null) {
                switchListener.onScreenCutChanged(videoOnMain, fullscreen);
            }
        });
        // Taps go through setFullscreen, the same path outside callers use, so orientation,
        // height, text and listener stay in step.
        fullscreenView.setOnClickListener(v -> setFullscreen(!fullscreen));
        shareView.setOnClickListener(v -> {
            String[] info = shareProvider == null ? null : shareProvider.provideShareInfo();
            // A missing provider, a null array or fewer than three entries opens nothing; only the
            // first three entries reach the dialog.
            if (info != null && info.length >= 3) {
                ShareHelper.showShareDialog(getContext(), info[0], info[1], info[2], R.mipmap.logo_default);
            }
        });
    }

    private TextView addText(LinearLayout bar, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(12, 8, 12, 8);
        bar.addView(view);
        return view;
    }

    public void setPlayer(LPPlayer player) {
        this.player = player;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public void setParentLayout(View parentLayout) {
        this.parentLayout = parentLayout;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        scaleListener = listener;
    }

    public void setOnPPPTandVideoListener(PPPTVideoListener listener) {
        switchListener = listener;
    }

    public void setShareListener(ShareInfoProvider provider) {
        shareProvider = provider;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The cover shown before the teacher's video arrives. */
    public void setVideoCover(String cover) {
        this.cover = cover;
    }

    public String getVideoCover() {
        return cover;
    }

    public void hideShareButton() {
        shareView.setVisibility(GONE);
    }

    public void setCountdown(String days, String hours, String minutes, String seconds) {
        // For example setCountdown("2", "05", "30", "09") shows the prefix followed by 2, the day
        // unit and 05:30:09; the parts are joined as given, with no padding.
        stateView.setText("距开课 " + days + "天" + hours + ":" + minutes + ":" + seconds);
    }

    public void setLiving(boolean living) {
        stateView.setText(living ? "直播中" : "直播未开始");
    }

    /** Whether switching slides and video is allowed (not while only one of them is shown). */
    public void setisclicks(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Flips the current value whatever it is, unlike setisclicks, which sets it outright.
     */
    public void toggleClickEnabled() {
        clickable = !clickable;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // Orientation is only requested when the view sits directly in an Activity context;
        // otherwise only the layout and text change.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (parentLayout != null) {
            if (fullscreen) {
                // A copy of the parent's params is taken before the height is overwritten, so
                // leaving full screen can put the earlier height back.
                normalParams = new ViewGroup.LayoutParams(parentLayout.getLayoutParams());
                parentLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (normalParams != null) {
                parentLayout.getLayoutParams().height = normalParams.height;
            }
            // Changing the height field in place does not lay the view out again by itself, so a
            // new layout pass is requested.
            parentLayout.requestLayout();
        }
        fullscreenView.setText(fullscreen ? "退出全屏" : "全屏");
        if (scaleListener != null) {
            // The scale listener gets both flags, so it can place slides and video for the new
            // size.
            scaleListener.onScaleChanged(fullscreen, videoOnMain);
        }
    }
}
