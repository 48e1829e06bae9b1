/*
 * Turns an ExoPlayer PlayerView into a short-video player with gesture seeking, volume and
 * brightness control, speed, definition and scale menus, portrait and landscape switching, overlay
 * prompts, and a saved watch history. The constructor builds the player, inflates the loading,
 * toast, gesture, menu, cover and network overlays on top of the controller, and binds their
 * buttons to onClick. Player state callbacks drive the loading overlay, toasts and cover, and are
 * forwarded to a PlayerListener as PlaybackState values. Touch events pass through a
 * GestureDetector into handleGesture, and a seek is applied only when the finger lifts.
 * Orientation and network callbacks switch the layout and show the network prompt, and one Handler
 * serves toast hiding and the delayed tasks. The hosting Context must be an Activity, and release
 * saves history, frees the player and stops both monitors.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.android.volley.toolbox.NetworkImageView;
import com.prisavan.App;
import com.prisavan.Styleables;
import com.prisavan.bean.VideoHistory;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan_health.R;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;

import h5.MediaUtils;
import h5.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * The view is its own click listener for the buttons wired in bindViews, bindSpeedViews and
 * bindDefinitionViews, and also its own player listener, orientation callback, controller
 * visibility listener and network listener. All these callbacks therefore share the fields below
 * directly.
 */
public class ShortVideoPlayerView extends PlayerView
        implements
        View.OnClickListener,
        Player.EventListener,
        OrientationHelper.OrientationCallback,
        PlayerControlView.VisibilityListener,
        NetworkSpeedReceiver.NetworkListener {

    private final String TAG = ShortVideoPlayerView.class.getSimpleName();

    // 播放器状态回调
    public interface PlayerListener {
        /*播放状态变化回调*/
        default void onPlaybackStateChanged(PlaybackState playState) {
        }

        /*播放方向变化回调*/
        default void onOrientationChanged(OrientationHelper.Orientation orientation) {
        }

        /*分享*/
        default void onShare() {
        }

        /*切换清晰度*/
        default void onDefinitionChanged(int definitionIndex) {
        }

        /*切换播放状态*/
        default void onBeforePlaybackChange() {
        }

        /*启动、隐藏播放器控件*/
        default void onControlsVisibilityChanged(boolean shown) {
        }

        /*重试*/
        default void onRetry() {
        }
    }

    // 播放状态
    public enum PlaybackState {
        /**
         * onPlayerStateChanged sends these to the listener: BUFFERING, ENDED and IDLE follow the
         * player states one to one, while the player's READY state becomes PLAYING or PAUSE
         * depending on playWhenReady.
         */
        IDLE, // 空闲状态
        BUFFERING, // 缓冲中状态
        PLAYING, // 播放中状态
        PAUSE, // 暂停中状态
        ENDED // 播放结束状态
    }

    /**
     * The replay prompt text. showToastWithAction recognizes it by its content and styles the
     * first 14 characters, which is exactly this string's length, so a new wording also needs that
     * span length changed.
     */
    private CharSequence finishedText = "视频已播放完成，点击重新播放";

    // 菜单类型
    public enum MenuType {
        /**
         * Chooses which section showMenu reveals in the more-menu overlay: VIDEO_SETTING shows the
         * frame ratio section, and DEFINITION and SPEED show their item lists.
         */
        VIDEO_SETTING, // 默认设置
        DEFINITION, // 超清、高清、标清...
        SPEED // 倍速
    }

    // 手势操作类型
    public enum GestureAction {
        /**
         * Chosen on the first scroll event of a drag in GestureListener.onScroll and reset to None
         * on finger up or cancel in onTouchEvent, so one drag only ever changes one quantity.
         */
        None, // 默认，不处理手势
        Volume, // 调整音量
        Brightness, // 调整亮度
        SeekToForwardOrBackward // 快进/快退
    }

    // 画面拉伸模式
    public enum ScaleMode {
        /**
         * setScaleMode maps DEFAULT to RESIZE_MODE_FIT, FILL to RESIZE_MODE_FILL and CENTER to
         * RESIZE_MODE_ZOOM of the player's AspectRatioFrameLayout.
         */
        DEFAULT, // 等比缩放
        FILL, // 全屏拉伸
        CENTER
    }

    // 消息处理：隐藏提示
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only HIDE_TOAST is handled here. The same handler also runs the delayed tasks from
        // startPlayback, setLoadingVisibility and hideGestureOverlay, and release removes those
        // together with pending messages.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_TOAST && toastView != null) {
                toastView.setVisibility(GONE);
            }
        }
    };

    // 播放器上下文
    private Context context;
    // activity引用
    private Activity activity;
    // 自定义播放器监听器
    private PlayerListener playerListener;

    // 播放视频Uri
    private Uri videoUri;
    // 视频播放器
    private SimpleExoPlayer player;
    /**
     * Stored once by the constructor. After that, createDataSourceFactory returns this instance,
     * so every source prepared through getDataSourceFactory uses the same factory.
     */
    private DataSource.Factory dataSourceFactory;

    // 状态控制
    // 是否锁屏
    private boolean isLock = false;
    /**
     * Kept apart from isLock. screenLocked is set through setScreenLocked, pins the landscape
     * layout and makes orientation callbacks and the back buttons ignore rotation. isLock is the
     * lock button state that blocks touch gestures.
     */
    private boolean screenLocked = false;
    // 是否支持播放界面手势
    private boolean gestureEnabled = true;
    // 是否在快进、快退状态
    private boolean seeking = false;
    // 是否连接网络
    private boolean networkAvailable = false;
    // 是否显示cover覆盖物
    private boolean coverShown = false;
    private boolean fullscreenAllowed = true;
    // 播放倍速 -- 默认为1.0倍速
    private float playbackSpeed = 1.0f;
    // 视频播放的清晰度 0:原画 1:超清 2:高清 3:标清 4:普清
    private int definitionIndex = 4;
    // 当前正在执行的手势
    private GestureAction gestureAction;
    // 播放显示尺寸 ScaleMode
    private ScaleMode scaleMode;
    // 是否第一次播放
    private boolean isFirst = false;

    // 默认高度
    private int defaultHeight;

    /**
     * Encrypted store for watch history entries keyed by video URL. saveHistory does nothing while
     * this is null.
     */
    private CipherSharedPreferences preferenceStore;

    /**
     * Created on the first save by getLocalVideoHistory and reused afterwards, so every save
     * overwrites this one object before serializing it.
     */
    private VideoHistory videoHistory;

    // 父容器View
    private View statusBar;
    private View topContainer;
    private View bottomContainer;
    private View coverView;
    private View loadingView;
    private View toastView;
    private View gestureView;
    private View networkView;
    private View gestureTextContainer;

    private View fullscreenView;
    private View playButton;
    private View loadingStatusBar;
    private View bottomStatusBar;

    private View topBackView;
    private View bottomBackView;
    private View loadingBackView;
    private View coverBackView;

    private View lockView;
    private TextView titleView;

    private TextView loadingSpeedView;
    private ImageView toastIconView;
    private TextView toastTextView;

    private TextView definitionView;
    private AppCompatSeekBar gestureSeekBar;
    private ImageView gestureIconView;
    private TextView gestureCurPositionView;
    private TextView gestureDurationView;
    private View moreMenuView;
    private View definitionContainer;
    private View speedContainer;
    private View frameRatioView;
    private TextView speedView;
    private View shareView;
    private View moreButton;
    private NetworkSpeedReceiver netSpeedMonitor;

    // toast关闭消息
    private final int HIDE_TOAST = 0x04;

    private View speed05View;
    private View speed075View;
    private View speed1View;
    private View speed125View;
    private View speed15View;
    private View speed175View;
    private View speed2View;

    private View coverToastView;
    private View frameDefaultView;
    private View frameFixXYView;
    private View frameCenterCropView;
    private View definitionOriginalView;
    private View definitionHdView;
    private View definitionSdView;
    private View definitionFhdView;
    private View definitionNormalView;

    private NetworkImageView coverImage;

    private View selectedSpeedView;
    private View selectedDefinitionView;
    private View selectedScaleView;

    // 屏幕方向监听器
    private OrientationHelper orientationMonitor;

    // 格式化进度
    private StringBuilder formatBuilder;
    private Formatter formatter;

    // 手势相关变量
    // 手势探测器
    private GestureDetector gestureDetector;
    /**
     * Window attributes whose screenBrightness, in the range 0 to 1, is seeded from the system
     * setting in the constructor and changed by brightness drags.
     */
    private WindowManager.LayoutParams windowParams;
    private AudioManager audioManager;
    private int maxVolume;
    /**
     * Held as a percentage of maxVolume from 0 to 100, not as a stream step. handleGesture
     * converts it back to a step when it sets the stream volume.
     */
    private float currentVolume;
    /**
     * Pending seek position in milliseconds. It accumulates across scroll events while seeking is
     * true and is applied only when the finger lifts.
     */
    private long seekTarget;

    public ShortVideoPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Maps definitionIndex to a Chinese label when ch is true and to a short code otherwise. Any
     * index outside 0 to 3, including the default 4, gives the lowest level.
     */
    public String getDefinitionLabel(boolean ch) {
        String picLevelStr = "";
        switch (definitionIndex) {
            case 0:
                picLevelStr = ch ? "原画" : "od";
                break;
            case 1:
                picLevelStr = ch ? "超清" : "fhd";
                break;
            case 2:
                picLevelStr = ch ? "高清" : "hd";
                break;
            case 3:
                picLevelStr = ch ? "标清" : "sd";
                break;
            default:
                picLevelStr = ch ? "普清" : "ld";
                break;
        }
        return picLevelStr;
    }

    /**
     * Moves the selected state from the highlighted definition item to the item for
     * definitionIndex. It does nothing when the menu layout had no normal definition item.
     */
    private void selectDefinitionView() {
        if (selectedDefinitionView != null) {
            selectedDefinitionView.setSelected(false);
            setPreviousDefinitionView(definitionIndex);
            selectedDefinitionView.setSelected(true);
        }
    }

    /**
     * Only repoints selectedSpeedView and never touches selected states. updateSpeedSelection
     * toggles those around this call.
     */
    private void selectSpeedView() {
        Preconditions.checkState(
                speed05View != null
                        && speed075View != null
                        && speed1View != null
                        && speed125View != null
                        && speed15View != null
                        && speed175View != null
                        && speed2View != null);
        // Each listed speed is an exact binary fraction, so comparing the float field with double
        // literals matches exactly. Any other value, 1.0 included, falls through to the 1x item.
        if (playbackSpeed == 0.5) {
            selectedSpeedView = speed05View;
            return;
        } else if (playbackSpeed == 0.75) {
            selectedSpeedView = speed075View;
            return;
        } else if (playbackSpeed == 1.25) {
            selectedSpeedView = speed125View;
            return;
        } else if (playbackSpeed == 1.5) {
            selectedSpeedView = speed15View;
            return;
        } else if (playbackSpeed == 1.75) {
            selectedSpeedView = speed175View;
            return;
        } else if (playbackSpeed == 2) {
            selectedSpeedView = speed2View;
            return;
        } else {
            selectedSpeedView = speed1View;
        }
    }

    // 显示控制面板
    private void showControls() {
        // Clearing FLAG_FULLSCREEN first brings the system status bar back with the controls. The
        // in-view statusBar is shown only in landscape.
        setFullscreenFlags(true);
        if (isLandscape()) statusBar.setVisibility(VISIBLE);
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        speedView.setVisibility(VISIBLE);
        animateControls(true);
    }

    private void showCoverToast() {
        if (coverToastView != null) {
            coverToastView.setVisibility(View.VISIBLE);
        }
    }

    private void showBackButtons() {
        topBackView.setVisibility(View.VISIBLE);
        bottomBackView.setVisibility(View.VISIBLE);
        loadingBackView.setVisibility(View.VISIBLE);
        coverBackView.setVisibility(View.VISIBLE);
    }

    // 播放结束，提示重新播放
    private void showReplayPrompt() {
        // The toast uses duration 0, so it stays until a later READY state with playWhenReady
        // hides it or until it is tapped. A tap replays through togglePlayback, which seeks to the
        // default position from the ended state.
        if (toastView == null || lockView == null || player == null) return;
        showController();
        setLoadingVisibility(GONE);
        toastView.setVisibility(VISIBLE);
        showToastWithAction(R.drawable.exo_ic_replay, finishedText, 0,
                v -> togglePlayback());
    }

    /**
     * Index 4 and any unexpected index select the lowest level item, which matches
     * getDefinitionLabel.
     */
    private void setPreviousDefinitionView(int definitionIndex) {
        Preconditions.checkState(definitionNormalView != null
                && definitionSdView != null
                && definitionHdView != null
                && definitionFhdView != null
                && definitionOriginalView != null);
        switch (definitionIndex) {
            case 0:
                selectedDefinitionView = definitionOriginalView;
                break;
            case 1:
                selectedDefinitionView = definitionFhdView;
                break;
            case 2:
                selectedDefinitionView = definitionHdView;
                break;
            case 3:
                selectedDefinitionView = definitionSdView;
                break;
            case 4:
            default:
                selectedDefinitionView = definitionNormalView;
                break;
        }
    }

    /**
     * Looks up the speed items inside the more-menu overlay, so it must run after moreMenuView is
     * inflated. The 1x item starts as the selection, which matches the default playbackSpeed.
     */
    private void bindSpeedViews() {
        Preconditions.checkState(moreMenuView != null);
        speed05View = moreMenuView.findViewById(R.id.exo_speed_0_5);
        if (speed05View != null) {
            speed05View.setOnClickListener(this);
        }
        speed075View = moreMenuView.findViewById(R.id.exo_speed_0_75);
        if (speed075View != null) {
            speed075View.setOnClickListener(this);
        }
        speed1View = moreMenuView.findViewById(R.id.exo_speed_1);
        selectedSpeedView = speed1View;
        if (selectedSpeedView != null) {
            selectedSpeedView.setOnClickListener(this);
        }
        speed125View = moreMenuView.findViewById(R.id.exo_speed_1_25);
        if (speed125View != null) {
            speed125View.setOnClickListener(this);
        }
        speed15View = moreMenuView.findViewById(R.id.exo_speed_1_5);
        if (speed15View != null) {
            speed15View.setOnClickListener(this);
        }
        speed175View = moreMenuView.findViewById(R.id.exo_speed_1_75);
        if (speed175View != null) {
            speed175View.setOnClickListener(this);
        }
        speed2View = moreMenuView.findViewById(R.id.exo_speed_2);
        if (speed2View != null) {
            speed2View.setOnClickListener(this);
        }
    }

    // 是否横屏
    private boolean isLandscape() {
        // Reads the current resource configuration. This is a separate value from the isLandscape
        // field that setLandscapeLayout records.
        Preconditions.checkState(context != null);
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    private boolean isToastShowing() {
        return toastView != null && toastView.getVisibility() == VISIBLE;
    }

    // 重新播放或重试
    private void togglePlayback() {
        if (player == null) {
            return;
        }
        if (playerListener != null) {
            playerListener.onBeforePlaybackChange();
            playerListener.onControlsVisibilityChanged(true);
        }
        // From the ended state the first call on player is made. Otherwise, for example in
        // idle after an error, the second call is made.
        if (getPlayState() == Player.STATE_ENDED) {
            player.seekToDefaultPosition();
        } else {
            player.retry();
        }
    }

    /**
     * Highlights the definition button whenever a level other than the lowest (index 4) is chosen,
     * and shows that level's Chinese label.
     */
    private void updateDefinitionText() {
        if (definitionView != null) {
            definitionView.setSelected(definitionIndex != 4);
            definitionView.setText(getDefinitionLabel(true));
        }
    }

    /**
     * Stores the entry as JSON under the video URL, so playing the same URL again overwrites the
     * earlier record. Any exception, for example from a videoUri that is still null because
     * nothing was loaded, is caught and printed, and then nothing is stored.
     */
    private void saveHistory() {
        try {
            if (preferenceStore != null) {
                long progress = getCurrentPosition();
                videoHistory = getLocalVideoHistory();
                videoHistory.setTitle(getTitle());
                videoHistory.setUrl(videoUri.toString());
                // 获取播放状态
                int playState = getPlayState();
                // Adjustments apply only in the ready and ended states. Within 5 s of the
                // end the progress is stored as -1, meaning finished. Within the first 5 s it is
                // stored as 0, meaning from the start.
                if (playState == Player.STATE_READY || playState == Player.STATE_ENDED) {
                    // 计算进度
                    if (getCurrentPosition() + 5000 >= getDuration()) {
                        // 播放完成要进行标示
                        progress = -1;
                    } else if (progress <= 5000) {
                        progress = 0;
                    }
                }
                // With a 60000 ms duration, position 56000 gives 61000 >= 60000 and stores -1.
                // Position 3000 stores 0, and position 30000 is stored as it is.
                videoHistory.setProgress(progress);
                videoHistory.setWatchTime(new Date());
                CipherSharedPreferences.CipherEditor cipherEditor = preferenceStore.edit();
                cipherEditor.putString(videoHistory.getUrl(), videoHistory.toJson());
                cipherEditor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getBufferedPosition() {
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0;
    }

    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public DataSource.Factory getDataSourceFactory() {
        return createDataSourceFactory(getContext());
    }

    public String getDefinition() {
        return getDefinitionLabel(false);
    }

    public String getDownloadUrl() {
        return videoUri != null ? videoUri.toString() : "";
    }

    /**
     * Returns the player's value unchanged, which can be the unset marker while the duration is
     * still unknown. Only a missing player gives 0.
     */
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public SimpleExoPlayer getExoPlayer() {
        return player;
    }

    public boolean getIsLock() {
        return this.isLock;
    }

    /**
     * Returns a fresh, unsaved entry until the first save. The instance is kept only once
     * saveHistory assigns it.
     */
    public VideoHistory getLocalVideoHistory() {
        return videoHistory == null ? new VideoHistory() : videoHistory;
    }

    /**
     * Passing true calls setFullscreenMode(false), which applies the landscape layout and requests
     * landscape orientation. Passing false applies the portrait layout.
     */
    public ShortVideoPlayerView setAutoRotate(boolean enable) {
        setFullscreenMode(!enable);
        return this;
    }

    /**
     * Returns a Player.STATE_* constant. Callers such as the gesture listener, progressUpdater and
     * setNetworkViewVisibility rely on the player being present.
     */
    public int getPlayState() {
        Preconditions.checkState(player != null);
        return player.getPlaybackState();
    }

    private boolean getIsPlaying() {
        Preconditions.checkState(player != null);
        return player.getPlayWhenReady();
    }

    /**
     * Reports the requested play state. This stays true while buffering, so it does not mean
     * frames are currently advancing.
     */
    public boolean getPlayWhenReady() {
        return getIsPlaying();
    }

    /**
     * Reads the title back from the title view. setTitle ignores empty titles, so this can still
     * be an earlier video's title.
     */
    public String getTitle() {
        return this.titleView.getText().toString();
    }

    // 外部控制暂停播放
    public void pausePlayback() {
        // Passes userRequest as true, so history is saved and the tap-to-play paused prompt
        // appears.
        pausePlayer(true);
    }

    // 外部控制开始播放
    public void startPlayback() {
        // Each call posts its own task that reports the controls as hidden to the listener three
        // seconds later. release clears any task that is still pending.
        if (player != null) {
            if (playerListener != null) {
                playerListener.onBeforePlaybackChange();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.onControlsVisibilityChanged(false);
                    }
                }, 3000);
            }
            // While the network prompt is visible, onPlayerStateChanged reverts this play request
            // at once with a silent pause.
            player.setPlayWhenReady(true);
        }
    }

    public void requestPause() {
        pausePlayback();
    }

    @Override
    public void onClick(View v) {
        // Any of the four back buttons leaves landscape when the layout is landscape and
        // screenLocked is false. Otherwise the tap goes to the hosting Activity's back handling,
        // which is why the context must be an Activity.
        if (topBackView == v
                || bottomBackView == v
                || loadingBackView == v
                || coverBackView == v) {
            Preconditions.checkState(context != null);
            if (!screenLocked && isLandscape()) {
                toggleFullscreen();
            } else {
                ((Activity) context).onBackPressed();
            }
        } else if (shareView == v && networkAvailable && playerListener != null) {
            // Share, speed and definition taps are ignored while networkAvailable is false.
            // onNetworkChanged keeps that flag current.
            playerListener.onShare();
        } else if (moreButton == v) {
            showSettingsMenu(VISIBLE);
        } else if (fullscreenView == v) {
            toggleFullscreen();
        } else if (lockView == v) {
            toggleLock();
        } else if (speedView == v && networkAvailable) {
            showMenu(VISIBLE, MenuType.SPEED);
        } else if (speed05View == v) {
            setPlaybackSpeed(0.5f, true);
        } else if (speed075View == v) {
            setPlaybackSpeed(0.75f, true);
        } else if (speed1View == v) {
            setPlaybackSpeed(1f, true);
        } else if (speed125View == v) {
            setPlaybackSpeed(1.25f, true);
        } else if (speed15View == v) {
            setPlaybackSpeed(1.5f, true);
        } else if (speed175View == v) {
            setPlaybackSpeed(1.75f, true);
        } else if (speed2View == v) {
            setPlaybackSpeed(2f, true);
        } else if (definitionView == v) {
            if (!networkAvailable) return;
            showMenu(VISIBLE, MenuType.DEFINITION);
        } else if (definitionOriginalView == v) {
            // Each definition item maps to its index from 0 to 4, matching definitionIndex and
            // getDefinitionLabel.
            setPlayingDefinition(0);
        } else if (definitionFhdView == v) {
            setPlayingDefinition(1);
        } else if (definitionHdView == v) {
            setPlayingDefinition(2);
        } else if (definitionSdView == v) {
            setPlayingDefinition(3);
        } else if (definitionNormalView == v) {
            setPlayingDefinition(4);
        } else if (playButton == v) {
            // The play button on the network prompt first hides the prompt.
            // setNetworkViewVisibility may itself retry or pause, and then startPlayback requests
            // play.
            setNetworkViewVisibility(GONE);
            startPlayback();
        } else if (frameDefaultView == v) {
            setScaleMode(ScaleMode.DEFAULT);
            // Scale changes confirm with a toast that hides itself after 1500 ms.
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500);
        } else if (frameFixXYView == v) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500);
            setScaleMode(ShortVideoPlayerView.ScaleMode.FILL);
        } else if (frameCenterCropView == v) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500);
            setScaleMode(ShortVideoPlayerView.ScaleMode.CENTER);
        } else if (coverToastView == v) {
            // The cover's prompt, shown by loadVideo when autoPlay is false, notifies the
            // listener's onRetry and then starts playback.
            if (playerListener != null) playerListener.onRetry();
            startPlayback();
        }
    }

    /**
     * Ignored when the index is unchanged or no listener is set, because the switch is handed to
     * the listener's onDefinitionChanged. The player pauses without the paused prompt, and the
     * loading overlay stays up until a later READY state hides it.
     */
    private void setPlayingDefinition(int index) {
        if (definitionIndex != index && playerListener != null) {
            showSettingsMenu(GONE);
            definitionIndex = index;
            playerListener.onDefinitionChanged(definitionIndex);
            pausePlayer(false);
            setLoadingVisibility(VISIBLE);
            updateDefinitionText();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While isLock is set the detector is skipped, so no drag changes seek, volume or
        // brightness. The event still reaches PlayerView either way, so its controller tap
        // handling keeps working.
        if (gestureDetector != null && !isLock) {
            gestureDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                // Finger up or cancel ends the drag. The action resets so the next drag picks its
                // direction again, and a pending seek is applied once here instead of on every
                // scroll event.
                gestureAction = GestureAction.None;
                if (seeking) {
                    if (player != null) {
                        player.seekTo(seekTarget);
                    }
                    seeking = false;
                }
                hideGestureOverlay();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * true hides the definition button but keeps its space, because it uses INVISIBLE. false
     * leaves the button unchanged.
     */
    public void setDefinition(boolean definition) {
        if (definitionView != null && definition) {
            definitionView.setVisibility(INVISIBLE);
        }
    }

    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public ShortVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void showSettingsMenu(int visibility) {
        showMenu(visibility, MenuType.VIDEO_SETTING);
    }

    /**
     * Besides toggling the prompt, this adjusts playback. From IDLE it retries through
     * togglePlayback, and while READY and playing it pauses with the paused prompt; in other
     * states playback is left as it is. The prompt's own status bar is shown only in landscape.
     */
    private void setNetworkViewVisibility(int visibility) {
        if (networkView == null || bottomStatusBar == null) return;
        networkView.setVisibility(visibility);
        bottomStatusBar.setVisibility(isLandscape() ? VISIBLE : GONE);
        if (getPlayState() == Player.STATE_IDLE) {
            togglePlayback();
        } else if (getPlayState() == Player.STATE_READY && getIsPlaying()) {
            pausePlayback();
        }
    }

    /**
     * true clears FLAG_FULLSCREEN so the system status bar appears, and false adds the flag to
     * hide it. Both go through the Activity captured in the constructor.
     */
    private void setFullscreenFlags(boolean show) {
        Preconditions.checkState(activity != null);
        if (show) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // 控制栏显示状态变化回调
    @Override
    public void onVisibilityChange(int visibility) {
        // The system status bar follows the controller's visibility only in landscape and only
        // when the lock is off.
        if (!isLock && isLandscape()) {
            if (visibility == VISIBLE) {
                setFullscreenFlags(true);
            } else {
                setFullscreenFlags(false);
            }
        }
        // 隐藏底部菜单
        if (moreMenuView.getVisibility() == VISIBLE) {
            // Any controller visibility change closes an open more menu, and closing the menu also
            // brings the control bars back through showMenu.
            showSettingsMenu(View.GONE);
        }
    }

    // 网络变化回调
    @Override
    public void onNetworkChanged(int networkType) {
        AppLogger.logInfo(TAG, "onNetworkChange-- networkType：" + networkType);
        // -1 means no network. Wifi hides the network prompt and any other type shows it, which
        // also pauses playback through setNetworkViewVisibility.
        if (networkType == -1 || handler == null) {
            networkAvailable = false;
            return;
        }
        // Every callback that reports a network sets the flag again. The flag gates the share,
        // speed and definition taps in onClick.
        networkAvailable = true;
        if (isToastShowing()) {
            handler.obtainMessage(HIDE_TOAST).sendToTarget();
        }
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            setNetworkViewVisibility(View.GONE);
        } else {
            // 显示网络提示
            setNetworkViewVisibility(View.VISIBLE);
        }
    }

    public void stopOrientationMonitor() {
        if (orientationMonitor != null) orientationMonitor.stop();
    }

    public void stopSpeedMonitor() {
        if (netSpeedMonitor != null) netSpeedMonitor.unregister();
    }

    /**
     * History is saved before pausing, so the stored position is the one at the moment of the
     * pause. userRequest false is used for internal pauses, such as definition switches and the
     * network prompt, and skips the paused prompt.
     */
    public void pausePlayer(boolean userRequest) {
        if (player != null) {
            saveHistory();
            player.setPlayWhenReady(false);
            // 展示 Toast
            if (userRequest) showPausedPrompt(true);
        }
    }

    public ShortVideoPlayerView(
            Context context, AttributeSet attrs, int defStyleAttr) {
        // Builds the player and its wiring first, then inflates the overlays, and only then binds
        // views, because bindViews looks up ids inside those overlays.
        super(context, attrs, defStyleAttr);
        int loadLayoutId = R.layout.short_video_layout_play_load;
        int toastLayoutId = R.layout.short_video_layout_play_toast;
        int networkLayoutId = R.layout.short_video_layout_play_network;
        int gestureLayoutId = R.layout.short_video_layout_play_gesture;
        // Each overlay layout can be replaced by a styled attribute read by index from
        // Styleables.PlayerViewLayout. The built-in short video layouts are the fallbacks.
        if (attrs != null) {
            TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(attrs, Styleables.PlayerViewLayout, 0, 0);
            try {
                loadLayoutId =
                        typedArray.getResourceId(
                                1,
                                R.layout.short_video_layout_play_load
                        );
                toastLayoutId =
                        typedArray.getResourceId(
                                3,
                                R.layout.short_video_layout_play_toast
                        );
                networkLayoutId =
                        typedArray.getResourceId(
                                2,
                                R.layout.short_video_layout_play_network
                        );
                gestureLayoutId =
                        typedArray.getResourceId(
                                0,
                                R.layout.short_video_layout_play_gesture
                        );
            } finally {
                typedArray.recycle();
            }
        }

        // 内部属性初始化
        this.context = context;
        // The cast requires the context to be an Activity. Window flags, orientation requests,
        // brightness and back presses all go through it.
        activity = (Activity) this.context;
        player = new SimpleExoPlayer.Builder(this.context).build();
        // dataSourceFactory is still null here, so this call builds a new
        // DefaultDataSourceFactory, which is then cached for later calls.
        dataSourceFactory = createDataSourceFactory(context);

        // 初始化手势探测器
        gestureDetector = new GestureDetector(this.context, new GestureListener());
        orientationMonitor = new OrientationHelper(this.context, this);
        // Orientation callbacks start right away. setScreenLocked and stopOrientationMonitor stop
        // them again.
        orientationMonitor.start();

        // 格式化进度
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // 手势相关初始化
        scaleMode = ScaleMode.DEFAULT;
        gestureAction = GestureAction.None;

        netSpeedMonitor = new NetworkSpeedReceiver(this.context, this);

        // 音量 亮度相关
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // Scales the system brightness setting, 0 to 255, to the window range 0 to 1; for example
        // 128 gives about 0.50. If the setting cannot be read, readScreenBrightness returns 0 and
        // the window value starts at 0.
        windowParams.screenBrightness = readScreenBrightness((Activity) this.context) / 255.0f;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        /* 当前最大的声音 */
        if (audioManager != null) {
            // Example: stream volume 5 out of a maximum of 15 gives currentVolume of about 33.3.
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            /* 当前声音 */
            currentVolume =
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) maxVolume * 100;
        }

        // 父类当前使用上下文、播放器控件设置播放器
        setPlayer(player);
        // 播放器状态监测
        player.addListener(this);
        setControllerVisibilityListener(this);

        // 控制面板
        statusBar = findViewById(R.id.exo_status_bar);
        // Hidden at first. showControls shows it again only in landscape, and setLandscapeLayout
        // shows it when entering landscape.
        statusBar.setVisibility(GONE);
        topContainer = findViewById(R.id.exo_controller_top_container);
        bottomContainer = findViewById(R.id.exo_controller_bottom_container);
        findViewById(R.id.exo_bottom);
        findViewById(R.id.exo_bottom_live);

        // 标题
        titleView = findViewById(R.id.exo_title_text);

        // 准备中 视图初始化
        loadingView = FrameLayout.inflate(this.context, loadLayoutId, null);
        // Clickable overlays consume taps, so taps on them do not reach the player controls
        // underneath.
        loadingView.setClickable(true);
        loadingSpeedView = (TextView) loadingView.findViewById(R.id.exo_loading_speed_text);

        // 提示 视图初始化
        View layoutToast = FrameLayout.inflate(this.context, toastLayoutId, null);
        toastView = layoutToast.findViewById(R.id.exo_toast);
        toastIconView = (ImageView) layoutToast.findViewById(R.id.exo_toast_icon_20dp);
        toastTextView = (TextView) layoutToast.findViewById(R.id.exo_toast_text);

        // 手势 视图初始化
        gestureView = FrameLayout.inflate(this.context, gestureLayoutId, null);
        gestureTextContainer = gestureView.findViewById(R.id.exo_gesture_txt_container);
        gestureSeekBar = (AppCompatSeekBar) gestureView.findViewById(R.id.exo_gesture_seek);
        // The bar only displays volume or brightness as a percentage, so it is disabled for input
        // and capped at 100.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureIconView = (ImageView) gestureView.findViewById(R.id.exo_gesture_icon);
        gestureCurPositionView = (TextView) gestureView.findViewById(R.id.exo_gesture_text_curposition);
        gestureDurationView = (TextView) gestureView.findViewById(R.id.exo_gesture_text_duration);

        // 网络 视图
        networkView = FrameLayout.inflate(this.context, networkLayoutId, null);
        networkView.setClickable(true);

        /* 更多 */
        moreMenuView = FrameLayout.inflate(this.context, R.layout.short_video_layout_play_more, null);
        speedContainer = moreMenuView.findViewById(R.id.exo_speed_container);
        frameRatioView = moreMenuView.findViewById(R.id.exo_frame_ratio);
        definitionContainer = moreMenuView.findViewById(R.id.exo_definition_container);

        /* 封面 */
        coverView = FrameLayout.inflate(this.context, R.layout.short_video_layout_cover, null);
        coverView.setClickable(true);

        // Overlays are appended above the player's own children in this order, so later ones draw
        // on top. The network prompt is topmost and the toast is lowest.
        addView(layoutToast, getChildCount());
        addView(gestureView, getChildCount());
        addView(moreMenuView, getChildCount());
        addView(coverView, getChildCount());
        addView(loadingView, getChildCount());
        addView(networkView, getChildCount());

        // 布局控件初始化
        bindViews();

        // 初始隐藏各浮层
        hideAllViews();
    }

    /**
     * Returning early on unchanged visibility keeps progressUpdater from being posted a second
     * time, which would double its refresh rate.
     */
    private void setLoadingVisibility(int visibility) {
        Preconditions.checkState(loadingView != null
                && handler != null
                && loadingStatusBar != null);
        if (loadingView.getVisibility() == visibility) {
            return;
        }
        // 展示准备中的状态栏
        loadingStatusBar.setVisibility(isLandscape() ? VISIBLE : GONE);
        // 加载视频布局
        loadingView.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // The first refresh comes one second after the overlay appears. progressUpdater then
            // reschedules itself only while the player is buffering.
            handler.postDelayed(progressUpdater, 1000);
        } else {
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Posted by setLoadingVisibility when the loading overlay appears, and removed when it hides.
     */
    Runnable progressUpdater =
            new Runnable() {
                @Override
                public void run() {
                    if (loadingSpeedView != null && netSpeedMonitor != null) {
                        loadingSpeedView.setText(netSpeedMonitor.getSpeedText());
                    }
                    // Keeps refreshing the loading speed text every second only while buffering.
                    // It stops on its own when buffering ends.
                    if (getPlayState() == Player.STATE_BUFFERING) {
                        handler.postDelayed(this, 1000);
                    }
                }
            };

    /**
     * Returns the cached factory once the constructor has stored one. Only the first call builds a
     * DefaultDataSourceFactory, using the user agent from MediaUtils.
     */
    private DataSource.Factory createDataSourceFactory(Context context) {
        if (dataSourceFactory == null) {
            return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(
                    context,
                    MediaUtils.getUserAgent(context, "com.example.studyapp")
            );
        }
        return dataSourceFactory;
    }

    /**
     * The start time is set to the current uptime, so the animation runs at once when attached
     * with setAnimation. fromTop picks the top slide-in, which is used for the status bar and the
     * top container; otherwise the bottom slide-in is used.
     */
    private Animation createEnterAnimation(Context context, boolean fromTop) {
        Animation animation;
        if (fromTop) {
            animation =
                    AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            animation =
                    AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Mirrors createEnterAnimation with the slide-out resources. Its start time is also set to the
     * current uptime.
     */
    private Animation createExitAnimation(Context context, boolean toTop) {
        Animation animation;
        if (toTop) {
            animation =
                    AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            animation =
                    AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartTime(SystemClock.uptimeMillis());
        return animation;
    }

    /**
     * Ignored entirely while screenLocked. Portrait readings restore the portrait layout unless
     * the lock button is on. Any other reading switches to landscape using the orientation
     * constant the helper requested.
     */
    @Override
    public void onOrientationChanged(
            int requestedOrientation,
            OrientationHelper.Orientation orientation
    ) {
        AppLogger.logInfo(TAG, "--onOrientationChanged ---- direction：" + orientation);
        if (screenLocked) {
            return;
        }
        switch (orientation) {
            case PORTRAIT:
            case REVERSE_PORTRAIT:
                if (!isLock) {
                    setFullscreenMode(true);
                }
                break;
            default:
                setLandscapeLayout(requestedOrientation, true);
                break;
        }
    }

    // 根据错误类型显示提示
    public void showPlaybackError(int errorType) {
        // Shows the controller and a toast with no auto-hide. Type 0 shows the network message,
        // and types 3 and 4 show the source message; loadVideoUrl passes 3 for an empty URL and
        // loadVideo passes 4 for a null Uri. Any other type shows its code with tap-to-retry
        // through togglePlayback.
        showController();
        switch (errorType) {
            case 0:
                showToast(
                        R.drawable.exo_ic_play_20dip,
                        context.getText(R.string.network_error),
                        0
                );
                break;
            case 3:
            case 4:
                showToast(R.drawable.exo_ic_error, "视频源错误，请联系客服处理~", 0);
                break;
            default:
                showToast(
                        R.drawable.exo_ic_error,
                        "发生错误了~（错误码：" + errorType + "）点击重试",
                        v -> togglePlayback()
                );
                break;
        }
    }

    /**
     * A double tap toggles play and pause only in the READY state. Scrolls are routed to
     * handleGesture once a direction is chosen.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (getPlayState() == Player.STATE_READY) {
                if (player.getPlayWhenReady()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(
                MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!gestureEnabled) {
                return false;
            }
            // gestureAction == GestureAction.none：上一次手势操作结束，新滑动事件
            if (gestureAction == GestureAction.None) {
                // The distances are the change since the previous scroll event. Whichever axis
                // dominates on the first event of a drag fixes the action. Vertical drags are
                // split at the view's horizontal middle: the left half changes brightness and the
                // right half changes volume.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    gestureAction = GestureAction.SeekToForwardOrBackward;
                } else if (e1.getX() < getWidth() / 2) {
                    gestureAction = GestureAction.Brightness;
                } else {
                    gestureAction = GestureAction.Volume;
                }
            }
            return handleGesture(distanceX, distanceY);
        }
    }

    /**
     * Returns true once a case has run, so the detector treats the scroll as consumed. It returns
     * false for seeking only when there is no player or the duration is not yet positive.
     */
    private boolean handleGesture(float distanceX, float distanceY) {
        switch (gestureAction) {
            /* 横向滑动 - 播放进度 */
            case SeekToForwardOrBackward:
                if (player == null) return false;
                float deltaPosition = distanceX / getWidth();
                long duration = player.getDuration();
                if (duration <= 0) {
                    return false;
                }
                long startPosition = seeking ? seekTarget : player.getCurrentPosition();
                // distanceX is previous minus current x, so a rightward drag is negative and seeks
                // forward. Example: width 1000, distanceX -50, duration 600000 gives deltaPosition
                // -0.05 and delta 30000, which is 30 s ahead of the running target.
                int delta = (int) (duration * deltaPosition * -1);
                seekTarget = startPosition + delta;
                if (seekTarget < 0) {
                    seekTarget = 0;
                } else if (duration > 1000 && seekTarget > duration - 1000) {
                    // Keeps the target one second before the end. Clips of 1000 ms or less are
                    // only clamped at 0.
                    seekTarget = duration - 1000;
                }
                seeking = true;
                // The icon follows the direction of the latest scroll event, not the net change
                // since the drag started.
                showGestureOverlay(
                        delta > 0 ? R.drawable.exo_icon_fastforward : R.drawable.exo_icon_rewind,
                        seekTarget,
                        true
                );
                break;
            /* 纵向滑动右侧 - 音量 */
            case Volume:
                // 下滑 distanceY 为负，音量变小
                float deltaVolume = (distanceY / getHeight()) * maxVolume * 100 * 0.4f;
                currentVolume += deltaVolume;
                if (currentVolume < 0) {
                    currentVolume = 0;
                } else if (currentVolume > 100) {
                    currentVolume = 100;
                }
                // The cast truncates, so 40% of 15 steps sets step 6, and 45% (6.75) also sets
                // step 6.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC, (int) (currentVolume * maxVolume / 100), 0);
                showGestureOverlay(
                        currentVolume == 0 ? R.drawable.exo_ic_volume_mute : R.drawable.exo_ic_volume,
                        (long) currentVolume,
                        false
                );
                break;
            /* 纵向滑动左侧 - 亮度 */
            case Brightness:
                // 下滑 distanceY 为负，亮度变小
                float deltaBrightness = (distanceY / getHeight()) * 3;
                float brightness = windowParams.screenBrightness + deltaBrightness;
                if (brightness < 0.01) {
                    brightness = 0.01f;
                } else if (brightness > 1) {
                    brightness = 1;
                }
                windowParams.screenBrightness = brightness;
                ((Activity) context).getWindow().setAttributes(windowParams);
                // The overlay shows brightness as a whole percentage, so 0.37 shows 37.
                showGestureOverlay(
                        R.drawable.exo_ic_sunny, (long) (brightness * 100), false);
                break;
            default:
                break;
        }
        return true;
    }

    // 播放状态变化回调
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // A play request while the network prompt is visible is undone at once with a silent
        // pause, so playback waits for the prompt's play button.
        if (playWhenReady && networkView != null && networkView.getVisibility() == View.VISIBLE) {
            pausePlayer(false);
        }
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setLoadingVisibility(VISIBLE);
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.BUFFERING);
                }
                break;
            case Player.STATE_ENDED:
                // After setIsFirst(true), the first ENDED state is consumed silently and the flag
                // is cleared. No history save, replay prompt or listener callback happens for it.
                if (isFirst) {
                    isFirst = false;
                    break;
                }
                saveHistory();
                // 播放完成，点击重播 需要进行弹框
                showReplayPrompt();
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.ENDED);
                }
                break;
            case Player.STATE_IDLE:
                // IDLE turns gestures off, which also hides the gesture overlay. The next READY
                // state turns them back on.
                setGestureEnabled(false);
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.IDLE);
                }
                break;
            case Player.STATE_READY:
                if (!gestureEnabled) {
                    setGestureEnabled(true);
                }
                setLoadingVisibility(GONE);
                if (handler != null && playWhenReady && isToastShowing()) {
                    handler.obtainMessage(HIDE_TOAST).sendToTarget();
                }
                if (playWhenReady) {
                    // 开始播放，隐藏封面
                    setCoverVisibility(GONE);
                    // Starting playback hides the cover and any toast, whether or not
                    // isToastShowing was true above.
                    handler.obtainMessage(HIDE_TOAST).sendToTarget();
                    if (playerListener != null) {
                        playerListener.onPlaybackStateChanged(PlaybackState.PLAYING);
                    }
                } else {
                    // 暂停
                    if (playerListener != null) {
                        playerListener.onPlaybackStateChanged(PlaybackState.PAUSE);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 播放出错回调
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clears the loading and gesture overlays so the error toast is not hidden behind them.
        // error.type selects the message in showPlaybackError.
        setLoadingVisibility(View.GONE);
        hideGestureOverlay();
        showPlaybackError(error.type);
    }

    public void loadUrl(String url, CharSequence content) {
        // Loads with no start position and autoplay on, so playback starts from the beginning.
        loadVideoUrl(url, content, null, true);
    }

    /**
     * Replaces the current source on the same player. The cover shows only if setCoverUrl supplied
     * an image. Without autoplay, the cover prompt waits for a tap.
     */
    public void loadVideo(
            Uri uri, CharSequence content, Long startPos, boolean autoPlay) {
        if (player == null || handler == null) {
            return;
        }
        if (uri == null) {
            showPlaybackError(4);
            return;
        }
        handler.obtainMessage(HIDE_TOAST).sendToTarget();
        setCoverVisibility(coverShown ? VISIBLE : GONE);
        videoUri = uri;
        setTitle(content);
        // The seek is issued after prepare, so it applies to the new source. A null, zero or
        // negative startPos keeps the default start position.
        player.prepare(new ProgressiveMediaSource.Factory(getDataSourceFactory()).createMediaSource(uri));
        if (startPos != null && startPos > 0) {
            player.seekTo(startPos);
        }
        if (autoPlay) {
            startPlayback();
        } else {
            showCoverToast();
        }
    }

    /**
     * Requires the cached data source factory and the player. An empty URL shows error type 3 and
     * loads nothing.
     */
    public void loadVideoUrl(
            String videoUrl, CharSequence content, Long startPos, boolean autoPlay) {
        if (dataSourceFactory == null || player == null) {
            return;
        }
        if (TextUtils.isEmpty(videoUrl)) {
            showPlaybackError(3);
            return;
        }
        try {
            if (videoUrl.contains("http://")) {
                videoUrl = "https:" + videoUrl.substring(5);
            }
            // Percent-decodes the URL. If decoding fails, the error is logged and the undecoded
            // string is parsed instead.
            videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            AppLogger.logError(
                    "VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + e.getStackTrace()[0].getLineNumber());
            e.printStackTrace();
        }
        Uri uri = Uri.parse(videoUrl);
        loadVideo(uri, content, startPos, autoPlay);
    }

    // 切换全屏模式
    private void toggleFullscreen() {
        // In landscape this switches to portrait, and otherwise to landscape, because
        // setFullscreenMode treats its argument as a request for portrait.
        setFullscreenMode(isLandscape());
    }

    // 布局横向和竖向切换控制
    private boolean isLandscape;

    /**
     * Applies the whole layout for one orientation: back and lock buttons, view height, window
     * flags, system UI, the requested orientation, and the listener's onOrientationChanged.
     */
    private void setLandscapeLayout(int screenOrientation, boolean landscape) {
        isLandscape = landscape;
        Preconditions.checkState(lockView != null
                && fullscreenView != null
                && activity != null
                && statusBar != null);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        // The first call with a positive height records it as the portrait height, and later
        // portrait switches restore it. For example, a 600 px embedded player records 600 before
        // landscape sets MATCH_PARENT.
        if (defaultHeight <= 0) {
            defaultHeight = params.height;
        }

        // 刷新控件样式
        loadingStatusBar.setVisibility(landscape ? VISIBLE : GONE);
        if (landscape) {
            // 显示返回按钮
            showBackButtons();
            lockView.setVisibility(VISIBLE);
            fullscreenView.setSelected(true);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
            // Both branches keep the screen on, so the flag stays set after returning to portrait.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 全屏后，隐藏系统导航栏
            hideSystemUi();
            // The orientation is requested only after the layout is adjusted. The constant comes
            // from the orientation helper or from setFullscreenMode.
            activity.setRequestedOrientation(screenOrientation);
            statusBar.setVisibility(VISIBLE);
            if (playerListener != null) {
                playerListener.onOrientationChanged(OrientationHelper.Orientation.LANDSCAPE);
            }
        } else {
            if (!fullscreenAllowed) {
                disableFullscreenAllowed();
            }
            lockView.setVisibility(GONE);
            fullscreenView.setSelected(false);
            // 原始竖屏 竖向布局
            params.height = defaultHeight;
            setLayoutParams(params);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // 取消全屏，恢复上下状态栏，不用管标题栏
            setFullscreenFlags(true);
            // The listener from hideSystemUi is removed before the visibility is reset. Otherwise
            // that listener would fire on this change and hide navigation again.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.setRequestedOrientation(screenOrientation);
            statusBar.setVisibility(GONE);
            if (playerListener != null) {
                playerListener.onOrientationChanged(OrientationHelper.Orientation.PORTRAIT);
            }
        }
    }

    // 开关锁
    private void toggleLock() {
        // Locking turns gestures off and hides the controls, and unlocking reverses both. While
        // locked, onTouchEvent also skips gestures and portrait orientation readings are ignored.
        if (lockView != null) {
            if (isLock) {
                setGestureEnabled(true);
                lockView.setSelected(false);
                isLock = false;
                showControls();
            } else {
                setGestureEnabled(false);
                lockView.setSelected(true);
                isLock = true;
                hideControls();
            }
        }
    }

    /**
     * Opening the menu hides the control bars and the lock button and shows one section. Closing
     * it restores the controller, the control bars and the lock button to match the current
     * layout.
     */
    private void showMenu(int visibility, MenuType menuType) {
        Preconditions.checkState(moreMenuView != null
                && context != null
                && frameRatioView != null);
        // 填充菜单
        if (visibility == VISIBLE) {
            // All three sections are hidden first, so only the requested one is visible.
            frameRatioView.setVisibility(GONE);
            speedContainer.setVisibility(GONE);
            definitionContainer.setVisibility(GONE);
            switch (menuType) {
                case SPEED:
                    // 加入倍速
                    lockView.setVisibility(GONE);
                    // The selection is refreshed on each opening because setPlaybackSpeed with a
                    // toast changes the speed without moving the highlight.
                    updateSpeedSelection();
                    speedContainer.setVisibility(VISIBLE);
                    break;
                case DEFINITION:
                    lockView.setVisibility(GONE);
                    selectDefinitionView();
                    definitionContainer.setVisibility(VISIBLE);
                    break;
                default:
                    lockView.setVisibility(GONE);
                    frameRatioView.setVisibility(VISIBLE);
                    break;
            }
            //隐藏全屏模式的控制标题栏
            hideControls();
            moreMenuView.setAnimation(AnimationUtils.makeInAnimation(context, false));
        } else {
            // Uses the isLandscape field, so the lock button returns only after a landscape layout
            // has been applied.
            if (!isLandscape) {
                lockView.setVisibility(GONE);
            } else {
                lockView.setVisibility(VISIBLE);
            }

            showController();
            //显示全屏模式的控制标题栏
            showControls();
            moreMenuView.setAnimation(AnimationUtils.makeOutAnimation(context, true));
        }
        moreMenuView.setVisibility(visibility);
    }

    /**
     * Clears the old highlight before selectSpeedView repoints the field, then highlights the new
     * item. It is skipped when the menu had no 1x item.
     */
    private void updateSpeedSelection() {
        if (selectedSpeedView != null) {
            selectedSpeedView.setSelected(false);
            selectSpeedView();
            selectedSpeedView.setSelected(true);
        }
    }

    /**
     * duration true shows the position and total time as text, and false shows the percentage bar.
     * An open toast is hidden first so the two overlays do not overlap.
     */
    private void showGestureOverlay(int resourceId, long progress, boolean duration) {
        if (gestureView == null) return;
        if (isToastShowing()) toastView.setVisibility(GONE);
        // 显示界面
        Preconditions.checkState(gestureTextContainer != null
                && gestureSeekBar != null
                && gestureIconView != null);
        gestureTextContainer.setVisibility(duration ? VISIBLE : GONE);
        gestureSeekBar.setVisibility(duration ? GONE : VISIBLE);
        // 显示参数
        if (duration) {
            Preconditions.checkState(gestureCurPositionView != null && gestureDurationView != null);
            gestureCurPositionView.setVisibility(VISIBLE);
            // Both time texts share formatBuilder and formatter, so each formatTime result is set
            // on its view before the next call.
            gestureCurPositionView.setText(MediaUtils.formatTime(formatBuilder, formatter, progress));
            gestureDurationView.setVisibility(VISIBLE);
            gestureDurationView.setText(
                    MediaUtils.formatTime(formatBuilder, formatter, player.getDuration()));
        } else {
            gestureSeekBar.setProgress((int) progress);
        }
        gestureIconView.setVisibility(VISIBLE);
        gestureIconView.setImageResource(resourceId);
        // 展示视图
        gestureView.setVisibility(VISIBLE);
    }

    // 隐藏控制面板
    private void hideControls() {
        // The system status bar is hidden only in landscape. In portrait it stays visible while
        // the control bars hide.
        if (isLandscape()) setFullscreenFlags(false);
        statusBar.setVisibility(GONE);
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        speedView.setVisibility(GONE);
        animateControls(false);
    }

    // 显示已暂停提示
    private void showPausedPrompt(boolean animation) {
        // The animation flag only decides whether the controller is shown. The toast has no
        // auto-hide, and a tap resumes through startPlayback.
        if (toastView == null || lockView == null || player == null) return;
        if (animation) showController();
        toastView.setVisibility(VISIBLE);
        showToastWithAction(R.drawable.exo_ic_play_20dip, "已暂停", 0, v -> startPlayback());
    }

    /**
     * Runs at the end of construction. It hides every overlay except the cover, plus the
     * definition button, and then shows the control bars.
     */
    private void hideAllViews() {
        toastView.setVisibility(GONE);
        gestureView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        networkView.setVisibility(GONE);
        moreMenuView.setVisibility(GONE);
        definitionView.setVisibility(GONE);
        showControls();
    }

    // 全屏幕模式切换
    private void setFullscreenMode(boolean portrait) {
        // portrait true requests the portrait layout and orientation, and false the landscape
        // ones. While screenLocked, the fullscreen button is hidden because rotation is pinned.
        Preconditions.checkState(fullscreenView != null);
        if (screenLocked && fullscreenView.getVisibility() == VISIBLE) {
            fullscreenView.setVisibility(GONE);
        }
        setLandscapeLayout(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, !portrait);
    }

    /**
     * Only attaches the slide animations. showControls and hideControls set the visibility just
     * before calling this.
     */
    private void animateControls(boolean show) {
        if (topContainer == null || bottomContainer == null || context == null) return;
        if (show) {
            // 显示
            statusBar.setAnimation(createEnterAnimation(context, true));
            topContainer.setAnimation(createEnterAnimation(context, true));
            bottomContainer.setAnimation(createEnterAnimation(context, false));
        } else {
            statusBar.setAnimation(createExitAnimation(context, true));
            topContainer.setAnimation(createExitAnimation(context, true));
            bottomContainer.setAnimation(createExitAnimation(context, false));
        }
    }

    // 隐藏导航栏，系统界面再次出现时重新隐藏
    private void hideSystemUi() {
        // Hides navigation now and installs a listener that applies the hide flags again whenever
        // the system UI visibility changes. Immersive sticky is added from KITKAT on, and older
        // versions use low profile instead.
        activity
                .getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity
                .getWindow()
                .getDecorView()
                .setOnSystemUiVisibilityChangeListener(
                        visibility -> {
                            int uiOptions;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                uiOptions =
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                            } else {
                                uiOptions =
                                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                            }
                            activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
                        });
    }

    /**
     * Each id is looked up in its own parent, the controller layout or one of the overlays,
     * because the same back and status bar ids exist in several of them. Views that are missing
     * stay null and get no listener.
     */
    private void bindViews() {
        topBackView = findViewById(R.id.exo_back);
        if (topBackView != null) {
            topBackView.setOnClickListener(this);
        }
        shareView = findViewById(R.id.exo_share);
        if (shareView != null) {
            shareView.setOnClickListener(this);
        }
        moreButton = findViewById(R.id.exo_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        fullscreenView = findViewById(R.id.exo_fullscreen);
        if (fullscreenView != null) {
            fullscreenView.setOnClickListener(this);
        }
        lockView = findViewById(R.id.exo_lock);
        if (lockView != null) {
            lockView.setOnClickListener(this);
        }
        speedView = findViewById(R.id.exo_speed);
        if (speedView != null) {
            speedView.setOnClickListener(this);
        }
        definitionView = findViewById(R.id.exo_definition);
        if (definitionView != null) {
            definitionView.setOnClickListener(this);
        }
        if (loadingView != null) {
            loadingStatusBar = loadingView.findViewById(R.id.exo_status_bar);
            loadingBackView = loadingView.findViewById(R.id.exo_back);
            if (loadingBackView != null) {
                loadingBackView.setOnClickListener(this);
            }
        }
        if (networkView != null) {
            bottomStatusBar = networkView.findViewById(R.id.exo_status_bar);
            playButton = networkView.findViewById(R.id.exo_btn_play);
            if (playButton != null) {
                playButton.setOnClickListener(this);
            }
            bottomBackView = networkView.findViewById(R.id.exo_back);
            if (bottomBackView != null) {
                bottomBackView.setOnClickListener(this);
            }
        }
        if (moreMenuView != null) {
            // The default frame item starts as the selected scale, which matches the DEFAULT
            // scaleMode set in the constructor.
            selectedScaleView = frameDefaultView = moreMenuView.findViewById(R.id.exo_frame_default);
            if (frameDefaultView != null) {
                selectedScaleView.setSelected(true);
                frameDefaultView.setOnClickListener(this);
            }
            frameFixXYView = moreMenuView.findViewById(R.id.exo_frame_fixXY);
            if (frameFixXYView != null) {
                frameFixXYView.setOnClickListener(this);
            }
            frameCenterCropView = moreMenuView.findViewById(R.id.exo_frame_centerCrop);
            if (frameCenterCropView != null) {
                frameCenterCropView.setOnClickListener(this);
            }
        }
        if (coverView != null) {
            coverImage = (NetworkImageView) coverView.findViewById(R.id.exo_video_cover);
            coverToastView = coverView.findViewById(R.id.exo_toast);
            if (coverToastView != null) {
                coverToastView.setOnClickListener(this);
            }
            coverBackView = coverView.findViewById(R.id.exo_back);
            if (coverBackView != null) {
                coverBackView.setOnClickListener(this);
            }
        }
        // Speed and definition items are bound last. Both rely on moreMenuView, which was inflated
        // before this method.
        bindSpeedViews();
        bindDefinitionViews();
    }

    /**
     * The 50 ms delay lets the last overlay update show briefly before the overlay disappears
     * after a drag ends.
     */
    private void hideGestureOverlay() {
        if (gestureView != null) {
            if (gestureView.getVisibility() == VISIBLE) {
                handler.postDelayed(() -> gestureView.setVisibility(GONE), 50);
            }
        }
    }

    /**
     * Returns the system setting, in the range 0 to 255, or 0 when it cannot be read.
     */
    private int readScreenBrightness(Activity activity) {
        int brightness = 0;
        ContentResolver resolver = activity.getContentResolver();
        try {
            brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * loadVideo uses this to show the cover only when a cover URL was set, and READY with
     * playWhenReady hides it.
     */
    public void setCoverVisibility(int visibility) {
        if (coverView != null) coverView.setVisibility(visibility);
    }

    /**
     * Even when asked to show it, the share button stays hidden if WxFunctionUtil reports the
     * feature as disabled. false always hides it.
     */
    public ShortVideoPlayerView setShareVisible(boolean shareVisible) {
        Preconditions.checkState(shareView != null);
        if (shareVisible) {
            if (WxFunctionUtil.isFeatureDisabled(0)) {
                shareView.setVisibility(GONE);
            } else {
                shareView.setVisibility(VISIBLE);
            }
        }else {
            shareView.setVisibility(GONE);
        }
        return this;
    }

    public boolean isInLandscape() {
        return isLandscape();
    }

    /**
     * Duration 0 means the toast stays until something hides it. Tapping runs the listener and
     * then hides the toast.
     */
    public void showToast(int icon, CharSequence text, OnClickListener listener) {
        showToastWithAction(icon, text, 0, listener);
    }

    /**
     * Toast with no tap action. A positive duration hides it after that many milliseconds.
     */
    public void showToast(int icon, CharSequence text, long duration) {
        showToastWithAction(icon, text, duration, null);
    }

    /**
     * Shows the toast with an optional icon, where 0 hides the icon. The finished-playback text
     * gets a larger yellow span.
     */
    public void showToastWithAction(
            int icon, CharSequence text, long duration, final OnClickListener listener) {
        if (toastView == null
                || toastIconView == null
                || toastTextView == null
                || handler == null) {
            return;
        }
        toastView.setVisibility(VISIBLE);
        if (icon == 0) {
            toastIconView.setVisibility(GONE);
        } else {
            toastIconView.setImageResource(icon);
            toastIconView.setVisibility(VISIBLE);
        }
        if (text.toString().contains(finishedText)) {
            SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
            // Covers the first 14 characters, the length of finishedText, which are enlarged by
            // 10% and colored yellow.
            spannableText.setSpan(new RelativeSizeSpan(1.1f), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toastTextView.setText(spannableText);
        } else {
            toastTextView.setText(text);
        }
        // Cancelling an earlier hide message first keeps an older timer from closing this newer
        // toast too soon.
        handler.removeMessages(HIDE_TOAST);
        if (duration > 0) {
            handler.sendEmptyMessageDelayed(HIDE_TOAST, duration);
        }
        // With no listener a tap does nothing and the toast stays visible. With a listener, the
        // action runs and then the toast hides.
        toastView.setOnClickListener(
                v -> {
                    if (listener != null) {
                        listener.onClick(v);
                        handler.obtainMessage(HIDE_TOAST).sendToTarget();
                    }
                });
    }

    public ShortVideoPlayerView disableFullscreenAllowed() {
        fullscreenAllowed = false;
        return this;
    }

    /**
     * Does nothing when the state is unchanged or there is no orientation monitor. Locking forces
     * the landscape layout and stops orientation callbacks, and unlocking restarts them without
     * changing the layout.
     */
    public ShortVideoPlayerView setScreenLocked(boolean lock) {
        if (screenLocked == lock || orientationMonitor == null) return this;
        screenLocked = lock;
        if (lock) {
            setFullscreenMode(false);
            orientationMonitor.stop();
        } else {
            orientationMonitor.start();
        }
        return this;
    }

    /**
     * History is saved before the player is released, while the position is still readable. Then
     * pending handler tasks and messages are cleared and both monitors are stopped.
     */
    public void release() {
        saveHistory();
        if (player != null) {
            player.release();
        }
        handler.removeCallbacksAndMessages(null);
        stopSpeedMonitor();
        stopOrientationMonitor();
    }

    /**
     * Disabling also hides any visible gesture overlay. onPlayerStateChanged uses this to turn
     * gestures off in IDLE and back on in READY.
     */
    public ShortVideoPlayerView setGestureEnabled(boolean gestureEnabled) {
        if (this.gestureEnabled != gestureEnabled) {
            this.gestureEnabled = gestureEnabled;
            if (!this.gestureEnabled) hideGestureOverlay();
        }
        return this;
    }

    /**
     * Moves the selected state from the previous frame item to the item for the new mode and sets
     * the matching resize mode. Nothing happens when the mode is unchanged.
     */
    public ShortVideoPlayerView setScaleMode(ScaleMode mode) {
        if (this.scaleMode != mode) {
            this.scaleMode = mode;
            selectedScaleView.setSelected(false);
            switch (scaleMode) {
                case FILL:
                    selectedScaleView = frameFixXYView;
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case CENTER:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    selectedScaleView = frameCenterCropView;
                    break;
                default:
                    selectedScaleView = frameDefaultView;
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
            selectedScaleView.setSelected(true);
        }
        return this;
    }

    /**
     * Loads the image through the app's shared image loader. An empty URL changes nothing, so an
     * earlier cover and the coverShown flag stay as they were.
     */
    public ShortVideoPlayerView setCoverUrl(String coverUrl) {
        if (coverImage != null) {
            if (!TextUtils.isEmpty(coverUrl)) {
                coverImage.setImageUrl(coverUrl, App.imageLoader);
                this.coverShown = true;
            }
        }
        return this;
    }

    /**
     * The lowest level item starts as the selection, which matches the default definitionIndex of
     * 4. It must run after moreMenuView is inflated.
     */
    private void bindDefinitionViews() {
        Preconditions.checkState(moreMenuView != null);
        definitionOriginalView = moreMenuView.findViewById(R.id.exo_definition_original_text);
        if (definitionOriginalView != null) {
            definitionOriginalView.setOnClickListener(this);
        }
        definitionFhdView = moreMenuView.findViewById(R.id.exo_definition_fhd_text);
        if (definitionFhdView != null) {
            definitionFhdView.setOnClickListener(this);
        }
        definitionHdView = moreMenuView.findViewById(R.id.exo_definition_hd_text);
        if (definitionHdView != null) {
            definitionHdView.setOnClickListener(this);
        }
        definitionSdView = moreMenuView.findViewById(R.id.exo_definition_sd_text);
        if (definitionSdView != null) {
            definitionSdView.setOnClickListener(this);
        }
        definitionNormalView = moreMenuView.findViewById(R.id.exo_definition_normal_text);
        selectedDefinitionView = definitionNormalView;
        if (selectedDefinitionView != null) {
            selectedDefinitionView.setOnClickListener(this);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setPlaybackSpeed(float speed, boolean isToast) {
        // The early check compares the raw argument, so 1.1f still runs while playing at 1.25x and
        // snaps to the same value again.
        if (playbackSpeed == speed || player == null) return;

        showSettingsMenu(GONE);
        // Snaps the argument up to the next listed step; for example 0.6 becomes 0.75 and 1.1
        // becomes 1.25. Negative values and anything above 2 fall back to 1.0.
        if (speed >= 0 && speed <= 0.5) {
            playbackSpeed = 0.5f;
        } else if (speed > 0.5 && speed <= 0.75) {
            playbackSpeed = 0.75f;
        } else if (speed > 0.75 && speed <= 1.0) {
            playbackSpeed = 1.0f;
        } else if (speed > 1.0 && speed <= 1.25) {
            playbackSpeed = 1.25f;
        } else if (speed > 1.25 && speed <= 1.5) {
            playbackSpeed = 1.5f;
        } else if (speed > 1.5 && speed <= 1.75) {
            playbackSpeed = 1.75f;
        } else if (speed > 1.75 && speed <= 2.0) {
            playbackSpeed = 2.0f;
        } else {
            playbackSpeed = 1.0f;
        }
        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
        // The speed button is highlighted for any speed other than 1x, and its text is the float
        // followed by x, for example 1.25x or 2.0x.
        speedView.setSelected(playbackSpeed != 1.0f);
        speedView.setText(playbackSpeed + "x");

        // With a toast, the menu highlight is updated the next time the menu opens. Without one,
        // only selectSpeedView runs, so the highlight itself is not moved here.
        if (isToast) {
            showToast(R.drawable.exo_ic_speed, "倍速播放已调整为" + playbackSpeed + "倍", 1500);
        } else {
            selectSpeedView();
        }
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    public ShortVideoPlayerView setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
        return this;
    }

    /**
     * Empty or null titles are ignored, so the previous title stays visible.
     */
    public ShortVideoPlayerView setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

}
