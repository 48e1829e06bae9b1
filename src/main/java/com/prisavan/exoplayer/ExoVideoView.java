/*
 * A PlayerView subclass that owns one SimpleExoPlayer and stacks its own overlays over the video:
 * toast, gesture feedback, settings panel, cover, live countdown, loading and a mobile-network
 * prompt. The constructor inflates these and adds them as children, then binds their buttons to
 * this view's onClick. Callers chain setters, then call playUrl, playUrlAt, playUrlResume or
 * playUrlWith, which decode the URL and hand it to playUri to prepare the source, seek and
 * optionally start. Player, orientation, network and controller-visibility callbacks drive what
 * shows and forward a PlaybackState to the VideoViewListener. Per-URL watch progress is saved as
 * JSON in CipherSharedPreferences; uiHandler message 4 is the shared signal that hides the toast.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.google.gson.Gson;

import h5.MediaUtils;
import h5.Preconditions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**
 * 功能：视频播放控件
 */
public class ExoVideoView extends PlayerView implements View.OnClickListener,
        Player.EventListener, OrientationHelper.OrientationCallback, PlayerControlView.VisibilityListener, NetworkSpeedReceiver.NetworkListener {

    /**
     * Used only as the log tag in onNetworkChanged and onOrientationChanged.
     */
    private final String TAG = ExoVideoView.class.getSimpleName();

    //观看历史记录SP对象
    private CipherSharedPreferences historyStore;
    //历史观看记录
    private VideoHistory currentHistory;
    //播放视图回调监听
    private VideoViewListener playerListener;

    /**
     * Kept from the constructor; isLandscape, animations, the settings panel and the back action
     * all read it.
     */
    private Context context;
    /**
     * Same object as context cast to Activity, so constructing with a non-Activity context throws
     * ClassCastException; fullscreen, brightness and window flags go through it.
     */
    private Activity activity;

    //播放器
    private SimpleExoPlayer player;

    /**
     * When true, sensor orientation callbacks are ignored, the fullscreen button gets hidden, and
     * back buttons call the activity's back action instead of leaving landscape.
     */
    private boolean orientationLocked = false;
    /**
     * Built once in the constructor; playUrlWith does nothing while this or the player is null.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Last URI given to playUri; getDownloadUrl returns it and saveWatchHistory uses it as the
     * storage key.
     */
    private Uri videoUri;

    /**
     * Pending swipe target in milliseconds; onTouchEvent applies it with one seekTo when the
     * finger lifts.
     */
    private long seekPosition;
    /**
     * Volume on a 0 to 100 percent scale, not device steps; handleGestureScroll converts it back
     * with maxVolume.
     */
    private float currentVolume;
    /**
     * originalHeight keeps Integer.MIN_VALUE until the first fullscreen switch captures the layout
     * height; definitionIndex runs from 0 (原画) to 4 (普清), with 4 as the default; maxVolume is the
     * music stream's maximum step.
     */
    private int originalHeight = Integer.MIN_VALUE, definitionIndex = 4, maxVolume;
    /**
     * seeking is true from the first horizontal scroll until the finger lifts; networkAvailable
     * starts false, so download, share, speed and definition clicks do nothing until
     * onNetworkChanged reports a connection.
     */
    private boolean seeking = false, networkAvailable = false, gesturesEnabled = true;
    /**
     * coverEnabled is set only by setCoverUrl and decides whether playUri shows the cover;
     * wifiConnected is handed to the download callback.
     */
    private boolean coverEnabled = false, historyEnabled = false, wifiConnected = false;
    /**
     * ignoreFirstEnd makes onPlayerStateChanged swallow one STATE_ENDED; liveDefinition switches
     * the short labels in getDefinitionLabel; liveCountdownInit lets setLiveCountDownTxt set up
     * its overlay only once.
     */
    private boolean ignoreFirstEnd = true, liveDefinition = false, liveCountdownInit = true;
    /**
     * locked blocks touch gestures and window fullscreen changes; backButtonsVisible lets
     * setFullscreenMode hide the back buttons again when leaving fullscreen.
     */
    private boolean locked = false, backButtonsVisible = true, liveMode = false;
    /**
     * Chosen by the first scroll of a touch and reset to None on lift, so one swipe controls only
     * one thing.
     */
    private GestureMode gestureMode = GestureMode.None;
    /**
     * Mirrors the resize mode applied in setScaleMode; the field starts at DEFAULT.
     */
    private ScaleMode scaleMode = ScaleMode.DEFAULT;

    /**
     * After setPlaybackSpeedWithToast this always holds one of the seven steps from 0.5 to 2.
     */
    private float playbackSpeed = 1f;
    /**
     * showToastWithListener gives special styling to any text that contains this default sentence.
     */
    private CharSequence completedMessage = "视频已播放完成，点击重新播放";

    /**
     * Receives every touch from onTouchEvent while the screen is unlocked.
     */
    private GestureDetector gestureDetector;
    /**
     * Enabled in the constructor; reports sensor directions to onOrientationChanged.
     */
    private OrientationHelper orientationListener;
    /**
     * Supplies the text for speedUpdater and calls onNetworkChanged; releasePlayer unregisters it.
     */
    private NetworkSpeedReceiver speedMonitor;
    /**
     * Used for the volume gesture on STREAM_MUSIC.
     */
    private AudioManager audioManager;
    /**
     * The activity window's attribute object; the brightness gesture edits screenBrightness here
     * and pushes it back with setAttributes.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * formatBuilder and formatter are reused by showGestureFeedback for every time string instead
     * of allocating per scroll.
     */
    private StringBuilder formatBuilder;
    private Formatter formatter;


    /**
     * 功能：UI更新Handler
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so
        // message 4 and every runnable posted here run on that thread.
        @Override
        public void handleMessage(Message msg) {
            // Only what == 4 does anything, hiding toastView; every delayed runnable in this class
            // is also posted to this handler.
            switch (msg.what) {
                //取消提示框
                case 4:
                    if (toastView != null) {
                        toastView.setVisibility(GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Display-only bar, disabled with a maximum of 100 in the constructor; shows the volume or
     * brightness percent.
     */
    private AppCompatSeekBar gestureSeekBar;

    private TextView gestureCurPositionText;

    private TextView gestureDurationText;

    private TextView definitionButton;

    private TextView liveDefinitionButton;

    private TextView speedButton;

    private TextView titleView;

    private TextView loadingSpeedText;

    private TextView toastText;

    private ImageView toastIcon;

    private ImageView gestureIcon;

    private ImageView downloadButton;

    private NetworkImageView coverImage;

    /**
     * Settings overlay holding the frame-ratio, speed and definition sections; showSettingsPanel
     * chooses which section shows.
     */
    private View morePanel;

    private View moreButton;

    private View shareButton;

    private View coverView;

    private View loadingView;

    /**
     * Holds the exo_toast child found inside the inflated toast layout, not that layout's root,
     * which is what gets added to this view.
     */
    private View toastView;

    private View loadingStatusBar;

    /**
     * Inflated from the network layout and shown as the mobile-network prompt; while visible,
     * onPlayerStateChanged pauses any attempt to play.
     */
    private View playControlView;

    private View playBarStatusBar;

    private View gestureView;

    private View playPauseButton;

    private View definitionNormalView;

    private View definitionSdView;

    private View definitionHdView;

    private View definitionFhdView;

    private View definitionOriginalView;

    /**
     * Definition row that is marked selected; setPreviousDefinitionView moves it and
     * selectDefinitionView moves the highlight.
     */
    private View selectedDefinitionView;

    private View defaultFrameView;

    private View fixFrameView;

    private View centerCropFrameView;

    /**
     * Frame-ratio row currently marked selected; setScaleMode deselects it before replacing it.
     */
    private View selectedFrameView;

    private View speed05View;

    private View speed075View;

    private View speed1View;

    private View speed125View;

    private View speed15View;

    private View speed175View;

    private View speed2View;

    /**
     * Speed row that is marked selected; updateSpeedView chooses it from playbackSpeed.
     */
    private View selectedSpeedView;

    /**
     * Frame-ratio section of the settings panel; shown only for SettingType.VIDEO_SETTING.
     */
    private View frameRatioButton;

    private View statusBar;

    private View lockButton;

    private View topContainer;

    private View bottomContainer;

    private View bottomBar;

    private View liveBottomBar;

    private View fullscreenButton;

    private View fullscreenLiveButton;

    /**
     * Play button on the cover; its click notifies onPlayClicked and starts playback.
     */
    private View coverPlayButton;

    private View speedContainer;

    private View definitionContainer;

    private View gestureTextContainer;

    private View backButton;

    private View playBarBackButton;

    private View loadingBackButton;

    private View liveBackButton;

    private View coverBackButton;

    /**
     * Live overlay used both for the countdown before a stream starts and for the live end prompt.
     */
    private View liveCountdownView;

    private View liveReplayTip;

    private TextView liveStartTip;

    private View liveCountdownContainer;

    private TextView liveDayText;

    private TextView liveHourText;

    private TextView liveMinuteText;

    private TextView liveSecondsText;

/**
 * 功能：基本设置类型枚举对象
 */
    public enum SettingType {
        // 更多
        VIDEO_SETTING,

        // 清晰度
        DEFINITION,

        // 倍速播放
        SPEED
    }

/**
 * 功能：基本手势类型枚举对象
 */
    public enum GestureMode {
        // 无
        None,

        // 音量
        Volume,

        // 亮度
        Brightness,

        // 时间轴调节
        SeekToForwardOrBackward
    }

/**
 * 功能：视图fit模式枚举类型
 */
    public enum ScaleMode {
        /**
         * Applied as AspectRatioFrameLayout.RESIZE_MODE_FIT.
         */
        DEFAULT,
        /**
         * Applied as RESIZE_MODE_FILL, stretching to the view bounds.
         */
        FILL,
        /**
         * Applied as RESIZE_MODE_ZOOM, cropping to fill.
         */
        CENTER
    }

/**
 * 功能：播放状态枚举对象
 */
    public enum PlaybackState {
        /**
         * Sent when the player reports STATE_IDLE.
         */
        IDLE,
        /**
         * Sent when the player reports STATE_BUFFERING.
         */
        BUFFERING,
        /**
         * Sent for STATE_READY while playWhenReady is true.
         */
        PLAYING,
        /**
         * Sent for STATE_READY while playWhenReady is false.
         */
        PAUSE,
        /**
         * Sent for STATE_ENDED, except for the first end swallowed while ignoreFirstEnd is set.
         */
        ENDED
    }


/**
 * 功能：手势处理监听内部类
 */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * getPlayState checks through Preconditions that the player exists before reading its
         * state.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap toggles play and pause only when media is ready.
            if (getPlayState() == Player.STATE_READY) {
                // Decides by playWhenReady rather than actual output, so a pause here goes through
                // pausePlayer and saves history.
                if (player.getPlayWhenReady()) {
                    pausePlayer();
                } else {
                    resumePlayer();
                }
            }
            // Returns the superclass result, so the double tap is not reported as consumed here.
            return super.onDoubleTap(e);
        }

        /**
         * With gestures disabled the method returns false and no mode is chosen.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gesturesEnabled) {
                if (gestureMode == GestureMode.None) {
                    // The first scroll of a touch fixes the mode: distanceX -12 with distanceY 3
                    // selects seeking; a vertical start in the left half selects brightness, in
                    // the right half volume.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        gestureMode = GestureMode.SeekToForwardOrBackward;
                    } else if (e1.getX() < getWidth() / 2) {
                        gestureMode = GestureMode.Brightness;
                    } else {
                        gestureMode = GestureMode.Volume;
                    }
                }
                // Later scroll events of the same touch skip the choice above and go straight to
                // the chosen handler.
                return handleGestureScroll(distanceX, distanceY);
            }
            return false;
        }
    }

    /**
     * Posted by setLoadingVisibility one second after the loading overlay appears, so a short
     * buffer never shows a speed.
     */
    Runnable speedUpdater = new Runnable() {
        @Override
        public void run() {
            // Skipped if the text view or the monitor is missing, but the rescheduling check below
            // still runs.
            if (loadingSpeedText != null && speedMonitor != null) {
                loadingSpeedText.setText(speedMonitor.getSpeedText());
            }
            // The speed label keeps refreshing every second only while the player is buffering.
            // Otherwise the runnable stops rescheduling itself.
            if (getPlayState() == Player.STATE_BUFFERING) {
                uiHandler.postDelayed(this, 1000);
            }
        }
    };

/**
 * 功能：显示封面上的播放按钮
 */
    private void showToastView() {
        // Makes the cover's play button visible; playUri calls it when playback should not start
        // by itself.
        if (coverPlayButton != null) {
            coverPlayButton.setVisibility(VISIBLE);
        }
    }

/**
 * 功能：显示返回按钮
 */
    private void showBackButtons() {
        // No null checks, so all four back buttons must have been found by bindViews.
        backButton.setVisibility(VISIBLE);
        playBarBackButton.setVisibility(VISIBLE);
        loadingBackButton.setVisibility(VISIBLE);
        coverBackButton.setVisibility(VISIBLE);
    }

/**
 * 功能：显示播放完成相关UI（直播时显示直播提示界面）
 */
    private void showReplayPrompt() {
        // In live mode the countdown overlay is reused with the digit row hidden and the replay
        // tip shown, instead of the replay toast.
        if (liveMode) {
            liveCountdownView.setVisibility(VISIBLE);
            liveCountdownContainer.setVisibility(GONE);
            liveStartTip.setVisibility(VISIBLE);
            liveStartTip.setText("当前直播将在");
            liveReplayTip.setVisibility(VISIBLE);
        } else if (toastView != null && lockButton != null && player != null) {
            // Needs toastView, lockButton and player, the same guard used by showPausedToast.
            showController();
            //取消加载框
            setLoadingVisibility(GONE);
            //显示提示框
            toastView.setVisibility(VISIBLE);
            //显示提示文本和图标
            showToastWithListener(R.drawable.exo_ic_replay, completedMessage, 0, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // togglePlayPause seeks to the start in the ended state, so tapping the
                    // completion toast replays the video.
                    togglePlayPause();
                }
            });
        }
    }

/**
 * 功能：显示已暂停提示框
 *
 * @param showController 是否同时调用播放控件的显示
 */
    private void showPausedToast(boolean showController) {
        // The toast uses hideThreshold 0, so it stays until tapped or until message 4 arrives, for
        // example from onPlayerStateChanged once playback resumes.
        if (toastView != null && lockButton != null && player != null) {
            if (showController) {
                showController();
            }
            // Made visible here and again inside showToastWithListener; the icon, text and click
            // handler are set there.
            toastView.setVisibility(VISIBLE);
            showToastWithListener(R.drawable.exo_ic_play_20dip, "已暂停", 0, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resumePlayer();
                }
            });
        }
    }

/**
 * 功能：获取当前播放状态
 *
 * @return 当前播放状态（空闲、播放中、缓冲中、结束）
 */
    public int getPlayState() {
        // Returns one of ExoPlayer's Player.STATE_ constants; many callers in this class compare
        // against those directly.
        Preconditions.checkState(player != null);
        return player.getPlaybackState();
    }

/**
 * 功能：获取是否播放中
 *
 * @return 播放中状态
 */
    private boolean getIsPlaying() {
        Preconditions.checkState(player != null);
        // playWhenReady is the intent to play and stays true while buffering, so this is not a
        // check that frames are rendering.
        return player.getPlayWhenReady();
    }

/**
 * 功能：获取是否正在播放中
 *
 * @return 正在播放中状态
 */
    public boolean getPlayWhenReady() {
        return getIsPlaying();
    }

/**
 * 功能：获取播放地址
 *
 * @return 播放地址
 */
    public String getDownloadUrl() {
        // Gives an empty string when nothing has been played yet.
        return videoUri != null ? videoUri.toString() : "";
    }

/**
 * 功能：获取观看记录
 *
 * @return 观看记录
 */
    public VideoHistory getLocalVideoHistory() {
        // The fresh object is not stored here; saveWatchHistory stores whatever this returns into
        // currentHistory.
        if (currentHistory == null) {
            return new VideoHistory();
        } else {
            return currentHistory;
        }
    }

/**
 * 功能：获取已当前已播放时间
 *
 * @return 当前已播放时间
 */
    public long getCurrentPosition() {
        // Gives 0 without a player; getDuration and getBufferedPosition below follow the same
        // pattern.
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

/**
 * 功能：获取总时长
 *
 * @return 总时长
 */
    public long getDuration() {
        // Before a source is prepared ExoPlayer reports C.TIME_UNSET, a negative value, which
        // handleGestureScroll rejects with its duration <= 0 check.
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

/**
 * 功能：获取已缓存时间
 *
 * @return 已缓存时间
 */
    public long getBufferedPosition() {
        if (player != null) {
            return player.getBufferedPosition();
        }
        return 0L;
    }

/**
 * 功能：获取是否锁定播放界面
 *
 * @return 锁定状态
 */
    public boolean getIsLock() {
        return locked;
    }

/**
 * 功能：获取视频标题
 *
 * @return 视频标题
 */
    public String getTitle() {
        // Reads titleView without a null check; saveWatchHistory calls this inside its try block.
        return titleView.getText().toString();
    }

/**
 * 功能：获取播放器
 *
 * @return 播放器
 */
    public SimpleExoPlayer getExoPlayer() {
        return player;
    }

/**
 * 功能：获取清晰度
 *
 * @return 清晰度
 */
    public String getDefinition() {
        return getDefinitionLabel(false);
    }

/**
 * 功能：获取数据源工厂对象
 *
 * @return 数据源工厂对象
 */
    public DataSource.Factory getDataSourceFactory() {
        // Returns the factory cached in the constructor; a new one is built only while that field
        // is null.
        return createDataSourceFactory(getContext());
    }

/**
 * 功能：当前是否横屏
 *
 * @return 是否横屏
 */
    public boolean isInLandscape() {
        return isLandscape();
    }

    /**
     * 功能：设置是否隐藏清晰度按钮
     *
     * @param isHide 隐藏
     */
    public void setDefinition(boolean isHide) {
        // Only hides the button; passing false leaves its current visibility as it is.
        if (definitionButton != null) {
            if (isHide) {
                definitionButton.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 功能：获取清晰度标签
     *
     * @param complete 是否完整
     * @return 清晰度标签
     */
    public String getDefinitionLabel(boolean complete) {
        String definition;
        // Index 2 gives "高清" when complete, otherwise "sd" for live or "hd" for on-demand; any
        // index outside 0 to 3 falls to 普清 and "ld".
        switch (definitionIndex) {
            case 0:
                //原画
                definition = complete ? "原画" : "od";
                break;
            case 1:
                //超清
                definition = complete ? "超清" : liveDefinition ? "hd" : "fhd";
                break;
            case 2:
                //高清
                definition = complete ? "高清" : liveDefinition ? "sd" : "hd";
                break;
            case 3:
                //标清
                definition = complete ? "标清" : liveDefinition ? "bd" : "sd";
                break;
            default:
                //普清
                definition = complete ? "普清" : "ld";
                break;
        }
        return definition;
    }

    /**
     * 设置播放清晰度索引值
     *
     * @param index 索引
     */
    public ExoVideoView setDefinitionIndex(int index) {
        // Unlike setPlayingDefinition this does not notify the listener or reload; it only updates
        // the button text and the remembered definition row.
        if (definitionIndex != index) {
            definitionIndex = index;
            // updateDefinitionButton reads the new definitionIndex, so the field is set first.
            updateDefinitionButton();
            setPreviousDefinitionView(definitionIndex);
        }
        return this;
    }

/**
 * 功能：显示全部清晰度选项
 *
 * @return 播放视图视频对象
 */
    public ExoVideoView showDefinitionOptions() {
        // Makes all five rows visible, whatever the source offers.
        definitionNormalView.setVisibility(VISIBLE);
        definitionSdView.setVisibility(VISIBLE);
        definitionHdView.setVisibility(VISIBLE);
        definitionFhdView.setVisibility(VISIBLE);
        definitionOriginalView.setVisibility(VISIBLE);
        return this;
    }

/**
 * 功能：更新清晰度按钮的选中状态和文字
 */
    private void updateDefinitionButton() {
        // In live mode only the live button is updated; either button is marked selected for any
        // quality other than the default index 4.
        if (liveMode && liveDefinitionButton != null) {
            liveDefinitionButton.setSelected(definitionIndex != 4);
            liveDefinitionButton.setText(getDefinitionLabel(true));
            return;
        }
        if (definitionButton != null) {
            definitionButton.setSelected(definitionIndex != 4);
            definitionButton.setText(getDefinitionLabel(true));
        }
    }

/**
 * 功能：设置播放url、视频名称，仅重置视频进度
 *
 * @param uri            播放url
 * @param title          视频名称
 * @param startPositions 当前剩余播放时间
 * @param playWhenReady  true播放
 */
    public void playUri(Uri uri, CharSequence title, Long startPositions, boolean playWhenReady) {
        //判断播放器对象
        if (player != null && uiHandler != null) {
            // A null URI shows the source-error toast through showError(4); otherwise the old
            // toast is hidden, the cover shown or hidden, the source prepared and the start
            // decided.
            if (uri == null) {
                showError(4);
            } else {
                //取消提示框
                uiHandler.obtainMessage(4).sendToTarget();
                //显示或隐藏前封面
                setCoverVisibility(coverEnabled ? VISIBLE : GONE);
                //获取播放连接
                videoUri = uri;
                //设置标题
                setTitle(title);
                //设置视频源
                player.prepare(new ProgressiveMediaSource.Factory(getDataSourceFactory()).createMediaSource(uri));
                //跳转到起始位置
                if (startPositions != null && startPositions > 0) {
                    // Only positive positions seek, so null, 0 or negative start from the
                    // beginning.
                    player.seekTo(startPositions);
                }
                // With playWhenReady false the source is prepared but stays paused, and only the
                // cover's play button is shown.
                if (playWhenReady) {
                    //判断是否有播放历史记录（自动记录上次视频播放的进度）
                    if (historyEnabled) {
                        //根据缓存的链接地址加载播放进度
                        VideoHistory history = loadLocalHistory(uri.toString());
                        // A stored progress replaces the startPositions seek; a URL with nothing
                        // stored gives a new VideoHistory and its progress instead.
                        player.seekTo(history.getProgress());
                    }
                    //真正开始播放
                    resumePlayer();
                } else {
                    //显示封面播放按钮
                    showToastView();
                }
            }
        }
    }

/**
 * 功能：设置播放url、视频名称
 *
 * @param url   播放url
 * @param title 视频名称
 */
    public void playUrl(String url, CharSequence title) {
        // No start position and no autoplay; the user starts it from the cover.
        playUrlAt(url, null, title);
    }

/**
 * 功能：设置播放url、视频名称及起始位置，不自动播放
 *
 * @param url            播放url
 * @param title          视频名称
 * @param startPositions 起始播放位置
 */
    public void playUrlAt(String url, Long startPositions, CharSequence title) {
        // The argument order differs from playUrlWith: the start position comes before the title
        // here.
        playUrlWith(url, title, startPositions, false);
    }

/**
 * 功能：设置播放url、视频名称，续播视频
 *
 * @param url            播放url
 * @param title          视频名称
 * @param startPositions 起始播放位置
 */
    public void playUrlResume(String url, CharSequence title, Long startPositions) {
        // Starts playback once prepared, after applying the start position and any stored history.
        playUrlWith(url, title, startPositions, true);
    }

/**
 * 功能：设置播放url、视频名称
 *
 * @param url            播放url
 * @param title          视频名称
 * @param startPositions 起始播放位置
 * @param playWhenReady  true播放
 */
    public void playUrlWith(String url, CharSequence title, Long startPositions, boolean playWhenReady) {
        // Both the data source factory and the player must exist, or the call does nothing.
        if (!(dataSourceFactory == null || player == null)) {
            // An empty URL shows error 3, which gives the same source-error toast as error 4.
            if (TextUtils.isEmpty(url)) {
                //传输视频链接地址为空
                showError(3);
                return;
            }
            try {
                // URLDecoder turns "a%20b+c" into "a b c"; when decoding throws, the error is
                // logged and the undecoded string is used.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                AppLogger.logError("VolleyHttp", "------- 视频链接URL解码错误 --- VideoView.java：" + e.getStackTrace()[0].getLineNumber());
                e.printStackTrace();
            }
            // Uri.parse does not reject malformed input, so a bad address surfaces later through
            // onPlayerError.
            playUri(Uri.parse(url), title, startPositions, playWhenReady);
        }
    }

/**
 * 功能：设置此视图的标题，标题为空时不修改
 *
 * @param title 视频名称
 * @return 播放视图视频对象
 */
    public ExoVideoView setTitle(CharSequence title) {
        // An empty or null title keeps the old one, so a later reload without a title leaves the
        // text in place.
        if (!TextUtils.isEmpty(title) && titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 功能：设置视频封面图片
     *
     * @param imgUrl 封面图片地址
     * @return 播放视图视频对象
     */
    public ExoVideoView setCoverUrl(String imgUrl) {
        // coverEnabled is only ever turned on here; an empty URL leaves both the image and the
        // flag unchanged.
        if (coverImage != null && !TextUtils.isEmpty(imgUrl)) {
            coverImage.setImageUrl(imgUrl, App.imageLoader);
            coverEnabled = true;
        }
        return this;
    }

/**
 * 功能：切换全屏或竖屏播放
 *
 * @param booleanIsHide true为横屏全屏播放，false为竖屏播放
 */
    public ExoVideoView setControlsHidden(boolean booleanIsHide) {
        // Inverts its argument: true calls setFullscreenState(false), which asks for landscape
        // with fullscreen layout.
        setFullscreenState(!booleanIsHide);
        return this;
    }

/**
 * 功能：设置是否启用手势
 *
 * @param enabled 是否启用
 * @return 播放视图视频对象
 */
    public ExoVideoView setGesturesEnabled(boolean enabled) {
        // Disabling also clears the gesture overlay 50 ms later through hideGestureOverlay.
        if (gesturesEnabled != enabled) {
            gesturesEnabled = enabled;
            if (!gesturesEnabled) {
                hideGestureOverlay();
            }
        }
        return this;
    }

/**
 * 功能：设置下载按钮是否显示
 *
 * @param visible 是否显示
 * @return 播放视图视频对象
 */
    public ExoVideoView setDownloadVisible(boolean visible) {
        // Fails the precondition if the layout has no exo_download view.
        Preconditions.checkState(downloadButton != null);
        if (visible) {
            downloadButton.setVisibility(VISIBLE);
        } else {
            downloadButton.setVisibility(GONE);
        }
        return this;
    }

/**
 * 功能：设置分享按钮是否显示
 *
 * @param visible 是否显示
 * @return 播放视图视频对象
 */
    public ExoVideoView setShareVisible(boolean visible) {
        Preconditions.checkState(shareButton != null);
        if (visible) {
            // When WxFunctionUtil.isFunctionEnabled(0) is true the button stays hidden even when
            // asked to show, matching the check at the end of the constructor.
            if (WxFunctionUtil.isFunctionEnabled(0)) {
                shareButton.setVisibility(GONE);
            } else {
                shareButton.setVisibility(VISIBLE);
            }
        } else {
            shareButton.setVisibility(GONE);
        }
        return this;
    }

/**
 * 功能：设置是否为直播
 *
 * @param isShow 是否直播
 * @return 播放视图视频对象
 */
    public ExoVideoView setLiveMode(boolean isShow) {
        // These view steps run on every change of the flag and do not depend on its new value.
        if (liveMode != isShow) {
            liveMode = isShow;
            // Live mode also switches the short labels from getDefinitionLabel to the live names.
            liveDefinition = liveMode;
            this.setDownloadVisible(false);
            liveCountdownView.setVisibility(GONE);
            bottomBar.setVisibility(GONE);
            liveBottomBar.setVisibility(VISIBLE);
        }
        return this;
    }

/**
 * 功能：设置是否使用直播清晰度标识
 *
 * @param live 是否直播清晰度
 * @return 播放视图视频对象
 */
    public ExoVideoView setLiveDefinition(boolean live) {
        if (liveDefinition != live) {
            liveDefinition = live;
        }
        return this;
    }

/**
 * 功能：设置是否启用观看历史记录
 *
 * @param enabled 是否启用
 * @return 播放视图视频对象
 */
    public ExoVideoView setHistoryEnabled(boolean enabled) {
        // The store is reopened because VideoHistory.getSharedPreferences takes the flag, and the
        // overlays are reset because hideAllOverlays shows or hides the download and definition
        // buttons by it.
        if (historyEnabled != enabled) {
            historyEnabled = enabled;
            hideAllOverlays();
            openHistoryStore();
        }
        return this;
    }

/**
 * 功能：按当前设置重置浮层并重新打开观看历史记录
 *
 * @return 播放视图视频对象
 */
    public ExoVideoView applySettings() {
        // Runs the same reset as a change in setHistoryEnabled without changing any flag.
        hideAllOverlays();
        openHistoryStore();
        return this;
    }

/**
 * 功能：设置是否忽略第一次播放结束
 *
 * @param isFirstEnd 是否忽略
 */
    public void setIsFirst(boolean isFirstEnd) {
        // Re-arms or disables the swallowing of the next STATE_ENDED in onPlayerStateChanged.
        ignoreFirstEnd = isFirstEnd;
    }

/**
 * 功能：设置直播倒计时
 *
 * @param txt 天、时、分、秒
 */
    @SuppressLint("SetTextI18n")
    public void setLiveCountDownTxt(long[] txt) {
        // The first call hides the toast, stops the sensor listener, switches to live labels and
        // shows the countdown overlay; later calls only update the digits.
        if (liveCountdownInit) {
            //判断提示框现在是否显示
            if (toastView.getVisibility() == VISIBLE) {
                uiHandler.obtainMessage(4).sendToTarget();
            }
            //停止方向监听
            if (orientationListener != null) {
                orientationListener.disable();
            }
            // Set directly, without going through setLiveDefinition.
            liveDefinition = true;
            liveCountdownView.setVisibility(VISIBLE);
            liveReplayTip.setVisibility(GONE);
            liveStartTip.setText("距直播开始还有");
            liveStartTip.setVisibility(VISIBLE);
            liveCountdownContainer.setVisibility(VISIBLE);
            liveBackButton.setVisibility(VISIBLE);
            liveCountdownInit = false;
        }

        // Exactly four values are expected, e.g. {1, 2, 3, 4} shows 1天 2时 3分 4秒; null or any other
        // length shows 未获取时间 and hides the digit row.
        if (txt != null && txt.length == 4) {
            //停止方向监听
            orientationListener.disable();
            liveDayText.setText(txt[0] + "天");
            liveHourText.setText(txt[1] + "时");
            liveMinuteText.setText(txt[2] + "分");
            liveSecondsText.setText(txt[3] + "秒");
        } else {
            liveStartTip.setText("未获取时间");
            liveCountdownContainer.setVisibility(GONE);
        }
    }

/**
 * 功能：空实现
 *
 * @param channel 频道号
 */
    public void setChannelNumber(String channel) {
    }

/**
 * 功能：隐藏返回按钮
 *
 * @return 播放视图视频对象
 */
    public ExoVideoView hideBackButtons() {
        // The flag lets setFullscreenMode hide them again after entering fullscreen has shown
        // them.
        backButtonsVisible = false;
        backButton.setVisibility(GONE);
        playBarBackButton.setVisibility(GONE);
        loadingBackButton.setVisibility(GONE);
        coverBackButton.setVisibility(GONE);
        return this;
    }

    /**
     * 功能：设置视频播放完成显示的文字
     *
     * @param message 显示的文字
     * @return 播放视图视频对象
     */
    public ExoVideoView setCompletedMessage(CharSequence message) {
        // Kept for showReplayPrompt; only text containing the default sentence gets the highlight
        // styling.
        completedMessage = message;
        return this;
    }

    /**
     * 功能：设置播放回调监听
     *
     * @param listener 回调监听
     * @return 播放视图视频对象
     */
    public ExoVideoView setPlayerListener(VideoViewListener listener) {
        playerListener = listener;
        return this;
    }

    /**
     * 功能：显示或隐藏封面
     *
     * @param visibility 可见性
     */
    public void setCoverVisibility(int visibility) {
        // Accepts any View visibility constant and does nothing if the cover was not inflated.
        if (this.coverView != null) {
            this.coverView.setVisibility(visibility);
        }
    }

/**
 * 功能：暂停播放并显示暂停提示框
 */
    public void pausePlayer() {
        // Always passes true, so the paused toast and the controller are shown.
        pauseAndSave(true);
    }

/**
 * 功能：暂停播放
 */
    public void pausePlayback() {
        pausePlayer();
    }

/**
 * 功能：开始播放，3秒后通知隐藏控制栏
 */
    public void resumePlayer() {
        // Nothing happens without a player; the listener, if set, is told to hide its controls
        // three seconds after the request.
        if (player != null) {
            if (playerListener != null) {
                playerListener.cancelAutoHide();
                // This runnable goes to uiHandler, so releasePlayer's removeCallbacksAndMessages
                // also drops it.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerListener.setControlsVisible(false);
                    }
                }, 3000L);
            }
            // Starts or continues playback; the UI follows through onPlayerStateChanged.
            player.setPlayWhenReady(true);
        }
    }

/**
 * 功能：保存观看记录并暂停播放
 *
 * @param showToast 是否显示暂停提示框
 */
    public void pauseAndSave(boolean showToast) {
        // History is saved before playWhenReady changes, so the stored position is the one at the
        // moment of pausing.
        if (player != null) {
            saveWatchHistory();
            player.setPlayWhenReady(false);
            if (showToast) {
                showPausedToast(true);
            }
        }
    }

/**
 * 功能：释放播放器及相关监听
 */
    public void releasePlayer() {
        // Saved first because saveWatchHistory reads position and state from the player, which
        // must not be released yet.
        saveWatchHistory();
        if (player != null) {
            player.release();
        }
        // Clears every pending message and runnable, including the toast timer, speedUpdater and
        // gesture hide posts.
        uiHandler.removeCallbacksAndMessages(null);
        stopSpeedMonitor();
        stopOrientationListener();
    }

/**
 * 功能：绑定所有控件
 */
    private void bindViews() {
        //播放界面左上角返回键
        backButton = findViewById(R.id.exo_back);
        // findViewById on this view searches the whole tree, overlays included, so ids repeated
        // inside overlays such as exo_back and exo_status_bar are looked up from that overlay's
        // own root further down.
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }

        //播放界面右上角下载图标
        downloadButton = (ImageView) findViewById(R.id.exo_download);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(this);
        }

        //播放界面右上角分享图标
        shareButton = findViewById(R.id.exo_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：设置
        moreButton = findViewById(R.id.exo_more);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：全屏
        fullscreenButton = findViewById(R.id.exo_fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：直播全屏
        fullscreenLiveButton = findViewById(R.id.exo_fullscreen_live);
        if (fullscreenLiveButton != null) {
            fullscreenLiveButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：锁屏
        lockButton = findViewById(R.id.exo_lock);
        if (lockButton != null) {
            lockButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：倍速
        speedButton = (TextView) findViewById(R.id.exo_speed);
        if (speedButton != null) {
            speedButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：清晰度
        definitionButton = (TextView) findViewById(R.id.exo_definition);
        if (definitionButton != null) {
            definitionButton.setOnClickListener(this);
        }

        //播放界面播放控制栏：直播清晰度
        liveDefinitionButton = (TextView) findViewById(R.id.exo_definition_live);
        if (liveDefinitionButton != null) {
            liveDefinitionButton.setOnClickListener(this);
        }

        //播放界面：加载框
        if (loadingView != null) {
            //加载框顶部状态栏
            loadingStatusBar = loadingView.findViewById(R.id.exo_status_bar);

            //加载框返回按钮
            loadingBackButton = loadingView.findViewById(R.id.exo_back);
            // Scoped to loadingView so it gets that overlay's own back button, not the
            // controller's.
            if (loadingBackButton != null) {
                loadingBackButton.setOnClickListener(this);
            }
        }

        //播放界面：网络提示界面
        if (playControlView != null) {
            //顶部状态栏
            playBarStatusBar = playControlView.findViewById(R.id.exo_status_bar);

            //播放按钮
            playPauseButton = playControlView.findViewById(R.id.exo_btn_play);
            // Play button on the mobile-network prompt; onClick hides the prompt before resuming.
            if (playPauseButton != null) {
                playPauseButton.setOnClickListener(this);
            }

            //返回按钮
            playBarBackButton = playControlView.findViewById(R.id.exo_back);
            if (playBarBackButton != null) {
                playBarBackButton.setOnClickListener(this);
            }
        }

        //播放界面：播放控制栏-->设置
        if (morePanel != null) {
            //默认画面尺寸
            defaultFrameView = morePanel.findViewById(R.id.exo_frame_default);
            //初始选中框
            selectedFrameView = defaultFrameView;
            // The default ratio row starts selected, and setScaleMode needs selectedFrameView set
            // before it can deselect it.
            if (selectedFrameView != null) {
                selectedFrameView.setSelected(true);
                defaultFrameView.setOnClickListener(this);
            }
            //填充尺寸
            fixFrameView = morePanel.findViewById(R.id.exo_frame_fixXY);
            if (fixFrameView != null) {
                fixFrameView.setOnClickListener(this);
            }
            //居中拉伸
            centerCropFrameView = morePanel.findViewById(R.id.exo_frame_centerCrop);
            if (centerCropFrameView != null) {
                centerCropFrameView.setOnClickListener(this);
            }
        }

        //播放界面：封面
        if (coverView != null) {
            //网络图片控件
            coverImage = (NetworkImageView) coverView.findViewById(R.id.exo_video_cover);
            //封面播放按钮
            coverPlayButton = coverView.findViewById(R.id.exo_toast);
            // Shares the exo_toast id with the toast overlay, but the search is scoped to
            // coverView, so this is the cover's play button.
            if (coverPlayButton != null) {
                coverPlayButton.setOnClickListener(this);
            }
            //左上角返回
            coverBackButton = coverView.findViewById(R.id.exo_back);
            if (coverBackButton != null) {
                coverBackButton.setOnClickListener(this);
            }
        }

        //播放界面：直播倒计时
        if (liveCountdownView != null) {
            // Back button inside the live overlay, handled with the other back buttons in onClick.
            liveBackButton = liveCountdownView.findViewById(R.id.exo_back);
            if (liveBackButton != null) {
                liveBackButton.setOnClickListener(this);
            }
        }

        //播放界面：播放控制栏-->设置-->倍速
        bindSpeedViews();

        //播放界面：播放控制栏-->设置-->清晰度
        bindDefinitionViews();
    }

/**
 * 功能：绑定清晰度所有控件
 */
    private void bindDefinitionViews() {
        // Runs after the constructor has inflated morePanel; without it the precondition fails.
        Preconditions.checkState(morePanel != null);
        //原画清晰度
        definitionOriginalView = morePanel.findViewById(R.id.exo_definition_original_text);
        if (definitionOriginalView != null) {
            definitionOriginalView.setOnClickListener(this);
        }

        //超清清晰度
        definitionFhdView = morePanel.findViewById(R.id.exo_definition_fhd_text);
        if (definitionFhdView != null) {
            definitionFhdView.setOnClickListener(this);
        }

        //高清清晰度
        definitionHdView = morePanel.findViewById(R.id.exo_definition_hd_text);
        if (definitionHdView != null) {
            definitionHdView.setOnClickListener(this);
        }

        //标清清晰度
        definitionSdView = morePanel.findViewById(R.id.exo_definition_sd_text);
        if (definitionSdView != null) {
            definitionSdView.setOnClickListener(this);
        }

        //普清清晰度
        definitionNormalView = morePanel.findViewById(R.id.exo_definition_normal_text);
        // The initial selection is the 普清 row, matching the default definitionIndex of 4.
        selectedDefinitionView = definitionNormalView;
        if (definitionNormalView != null) {
            definitionNormalView.setOnClickListener(this);
        }
    }

/**
 * 功能：绑定倍速所有控件
 */
    private void bindSpeedViews() {
        Preconditions.checkState(morePanel != null);
        //0.5X播放
        speed05View = morePanel.findViewById(R.id.exo_speed_0_5);
        if (speed05View != null) {
            speed05View.setOnClickListener(this);
        }

        //0.75X播放
        speed075View = morePanel.findViewById(R.id.exo_speed_0_75);
        if (speed075View != null) {
            speed075View.setOnClickListener(this);
        }

        //1X播放
        speed1View = morePanel.findViewById(R.id.exo_speed_1);
        // The 1X row starts selected, matching the initial playbackSpeed of 1.
        selectedSpeedView = speed1View;
        if (speed1View != null) {
            speed1View.setOnClickListener(this);
        }

        //1.25X播放
        speed125View = morePanel.findViewById(R.id.exo_speed_1_25);
        if (speed125View != null) {
            speed125View.setOnClickListener(this);
        }

        //1.5X播放
        speed15View = morePanel.findViewById(R.id.exo_speed_1_5);
        if (speed15View != null) {
            speed15View.setOnClickListener(this);
        }

        //1.75X播放
        speed175View = morePanel.findViewById(R.id.exo_speed_1_75);
        if (speed175View != null) {
            speed175View.setOnClickListener(this);
        }

        //2X播放
        speed2View = morePanel.findViewById(R.id.exo_speed_2);
        if (speed2View != null) {
            speed2View.setOnClickListener(this);
        }
    }

/**
 * 功能：打开观看历史SP对象
 */
    private void openHistoryStore() {
        // Any failure is printed and leaves historyStore as it was, possibly null, in which case
        // loading and saving history are skipped.
        Preconditions.checkNotNull(context);

        try {
            // 初始化观看历史SP对象
            historyStore = VideoHistory.getSharedPreferences(context, historyEnabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * 功能：根据视频地址加载视频观看记录
 *
 * @param videoUrl 视频地址
 * @return 本地保存的视频观看记录
 */
    private VideoHistory loadLocalHistory(String videoUrl) {
        // The URL string is the key; a missing entry reads as an empty string, and the fresh
        // object is returned whenever Gson gives null or parsing throws.
        VideoHistory history = new VideoHistory();

        if (historyStore != null) {
            try {
                // 根据保存的源加载历史记录
                String json = historyStore.getString(videoUrl, "");
                // A new Gson is built for each read.
                VideoHistory tempHistory = new Gson().fromJson(json, VideoHistory.class);
                if (tempHistory != null) {
                    history = tempHistory;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return history;
    }

/**
 * 功能：停止屏幕方向监听
 */
    public void stopOrientationListener() {
        // Turns the sensor listener off; setOrientationLocked(false) is what enables it again.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

/**
 * 功能：停止网速监听
 */
    public void stopSpeedMonitor() {
        // Unregisters the network speed monitor set up in the constructor.
        if (speedMonitor != null) {
            speedMonitor.unregister();
        }
    }


/**
 * 功能：保存历史记录
 */
    private void saveWatchHistory() {
        // Any exception, such as a null videoUri before the first play, is caught and printed, and
        // nothing is stored.
        try {
            if (historyStore != null) {
                //获取当前播放进度
                long currentProgress = getCurrentPosition();
                // Reuses the same currentHistory object across saves, updating its fields in
                // place.
                currentHistory = getLocalVideoHistory();
                currentHistory.setTitle(getTitle());
                // The URL set here is also the key the JSON is written under below.
                currentHistory.setUrl(videoUri.toString());
                //当前视频播放状态
                int state = getPlayState();
                //接近结尾记为-1，接近开头记为0
                if (state == Player.STATE_READY || state == Player.STATE_ENDED) {
                    // Within 5 s of the end, progress is stored as -1 to mark the video as
                    // finished. Within the first 5 s, it is stored as 0. This applies only in the
                    // ready or ended states.
                    if ((getCurrentPosition() + 5000) >= getDuration()) {
                        // With duration 60000 ms: position 56000 gives 61000 >= 60000 and stores
                        // -1; 4000 stores 0; 30000 stays 30000. In the idle or buffering state the
                        // raw position is stored.
                        currentProgress = -1;
                    } else {
                        if (currentProgress <= 5000) {
                            currentProgress = 0;
                        }
                    }
                }
                // Progress and watch time are set, then the JSON is written under the URL and
                // apply() saves it in the background.
                currentHistory.setProgress(currentProgress);
                currentHistory.setWatchTime(new Date());
                //SP参数编写器
                CipherSharedPreferences.CipherEditor editor = historyStore.edit();
                //保存
                editor.putString(currentHistory.getUrl(), currentHistory.toJson());
                //异步保存
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

/**
 * 功能：清晰度View选中
 *
 * @param state 清晰度索引
 */
    private void setPreviousDefinitionView(int state) {
        // Only moves the selectedDefinitionView reference; selectDefinitionView changes the
        // selected states around this call.
        Preconditions.checkState(definitionNormalView != null && definitionSdView != null && definitionHdView != null
                && definitionFhdView != null && definitionOriginalView != null);

        switch (state) {
            //原画
            case 0:
                selectedDefinitionView = definitionOriginalView;
                break;
            //超清
            case 1:
                selectedDefinitionView = definitionFhdView;
                break;
            //高清
            case 2:
                selectedDefinitionView = definitionHdView;
                break;
            //标清
            case 3:
                selectedDefinitionView = definitionSdView;
                break;
            //普清
            default:
                selectedDefinitionView = definitionNormalView;
                break;
        }
    }

/**
 * 功能：设置播放清晰度
 *
 * @param state 清晰度类型对应索引
 */
    private void setPlayingDefinition(int state) {
        // Without a listener nothing happens, since the listener is what loads the other quality's
        // source.
        if (definitionIndex != state && playerListener != null) {
            //隐藏设置面板
            showVideoSettings(GONE);
            //当前清晰度索引值
            definitionIndex = state;
            //切换视频源
            playerListener.onDefinitionSelected(definitionIndex);
            // Saves the old stream's position and pauses without the paused toast; the loading
            // overlay then stays until the listener's new source reports STATE_READY.
            pauseAndSave(false);
            //显示加载框
            setLoadingVisibility(VISIBLE);
            //设置清晰度按钮
            updateDefinitionButton();
        }
    }

/**
 * 功能：隐藏加载框、提示框、手势、网络、设置、直播倒计时界面，并按是否启用历史记录设置下载、清晰度按钮
 */
    private void hideAllOverlays() {
        // No null checks; the constructor inflates these views before it calls this method.
        toastView.setVisibility(GONE);
        gestureView.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        playControlView.setVisibility(GONE);
        morePanel.setVisibility(GONE);
        liveCountdownView.setVisibility(GONE);

        // With history enabled the download and definition buttons are hidden; otherwise they are
        // shown, choosing the live or normal definition button by liveMode.
        if (historyEnabled) {
            downloadButton.setVisibility(GONE);
            if (liveMode) {
                liveDefinitionButton.setVisibility(GONE);
            } else {
                definitionButton.setVisibility(GONE);
            }
        } else {
            downloadButton.setVisibility(VISIBLE);
            if (liveMode) {
                liveDefinitionButton.setVisibility(VISIBLE);
            } else {
                definitionButton.setVisibility(VISIBLE);
            }
        }
        showControls();
    }

 /**
 * 功能：设置对应布局效果
 *
 * @param configuration 屏幕方向
 * @param isFullScreen  是否全屏
 */
    private void setFullscreenMode(int configuration, boolean isFullScreen) {
        // The height is captured once, then swapped between MATCH_PARENT and that value; a 600 px
        // portrait height is restored to 600 px when leaving fullscreen.
        Preconditions.checkState(lockButton != null && fullscreenButton != null && activity != null && statusBar != null
                && fullscreenLiveButton != null);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the first call records the height, so switching back and forth never records
        // MATCH_PARENT as the original.
        if (originalHeight == Integer.MIN_VALUE) {
            originalHeight = params.height;
        }
        // The loading overlay's status bar is shown only in fullscreen.
        loadingStatusBar.setVisibility(isFullScreen ? VISIBLE : GONE);
        if (isFullScreen) {
            showBackButtons();
            lockButton.setVisibility(VISIBLE);
            if (liveMode) {
                fullscreenLiveButton.setSelected(true);
            } else {
                fullscreenButton.setSelected(true);
            }
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
            //设置屏幕常亮
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //沉浸式全屏
            enableImmersiveMode();
            // The new orientation is requested only after layout, screen-on flag and immersive
            // mode have been applied.
            activity.setRequestedOrientation(configuration);
            statusBar.setVisibility(VISIBLE);
            if (playerListener != null) {
                playerListener.onOrientationChanged(OrientationHelper.Orientation.LANDSCAPE);
            }
        } else {
            // Entering fullscreen shows every back button, so they are hidden again here if
            // hideBackButtons was called earlier.
            if (!backButtonsVisible) {
                hideBackButtons();
            }
            lockButton.setVisibility(GONE);
            if (liveMode) {
                fullscreenLiveButton.setSelected(false);
            } else {
                fullscreenButton.setSelected(false);
            }
            // Restores the height recorded on the first switch into this method.
            params.height = originalHeight;
            setLayoutParams(params);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //取消全屏标志
            setFullscreenWindow(true);
            // The immersive listener is removed first, or it would hide the navigation again right
            // after the flags are cleared.
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.setRequestedOrientation(configuration);
            statusBar.setVisibility(GONE);
            if (playerListener != null) {
                playerListener.onOrientationChanged(OrientationHelper.Orientation.PORTRAIT);
            }
        }
    }

/**
 * 功能：控制器显示状态变化时设置界面组件属性
 *
 * @param visibility 控制器可见性
 */
    @Override
    public void onVisibilityChange(int visibility) {
        // In landscape and unlocked, a visible controller shows the system status bar and a hidden
        // one restores the window fullscreen flag.
        if (!locked) {
            if (isLandscape()) {
                if (visibility == VISIBLE) {
                    setFullscreenWindow(true);
                } else {
                    setFullscreenWindow(false);
                }
            }
        }
        // Any change of controller visibility closes an open settings panel.
        if (morePanel.getVisibility() == VISIBLE) {
            showVideoSettings(GONE);
        }
    }

    @Override
    public void onResume() {
        // Only forwards to PlayerView.onResume.
        super.onResume();
    }

 /**
 * 功能：改变播放UI界面组件属性
 *
 * @param playWhenReady 是否准备好后播放
 * @param playState     视频播放状态
 */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playState) {
        // While the mobile-network prompt is up, any attempt to play is paused at once; only the
        // prompt's play button clears it first.
        if (playWhenReady && playControlView != null && playControlView.getVisibility() == VISIBLE) {
            pauseAndSave(false);
        }
        switch (playState) {
            // Idle turns gestures off; STATE_READY turns them back on.
            case Player.STATE_IDLE:
                //空闲
                setGesturesEnabled(false);
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.IDLE);
                }
                break;
            case Player.STATE_BUFFERING:
                //缓冲
                setLoadingVisibility(VISIBLE);
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.BUFFERING);
                }
                break;
            case Player.STATE_READY:
                //准备
                if (!gesturesEnabled) {
                    // Gestures are re-enabled only if they are off, so setGesturesEnabled's
                    // overlay hiding is not triggered needlessly.
                    setGesturesEnabled(true);
                }
                setLoadingVisibility(GONE);
                if (uiHandler != null) {
                    if (playWhenReady && isToastShowing()) {
                        uiHandler.obtainMessage(4).sendToTarget();
                    }
                }
                // Playing hides the cover and sends message 4 to hide any toast, including the
                // paused or completion toast.
                if (playWhenReady) {
                    setCoverVisibility(GONE);
                    uiHandler.obtainMessage(4).sendToTarget();
                    if (playerListener != null) {
                        playerListener.onPlaybackStateChanged(PlaybackState.PLAYING);
                    }
                } else {
                    if (playerListener != null) {
                        playerListener.onPlaybackStateChanged(PlaybackState.PAUSE);
                    }
                }
                break;
            case Player.STATE_ENDED:
                //结束
                if (ignoreFirstEnd) {
                    // The first end after setIsFirst(true), or after construction, returns before
                    // saving, showing the replay prompt or notifying the listener.
                    ignoreFirstEnd = false;
                    return;
                }
                // Saved in the ended state, so the progress near the end is stored as -1.
                saveWatchHistory();
                //显示播放完成相关UI
                showReplayPrompt();
                if (playerListener != null) {
                    playerListener.onPlaybackStateChanged(PlaybackState.ENDED);
                }
                break;
            default:
                break;
        }
    }

/**
 * 功能：视频播放过程中异常错误监听
 *
 * @param e 异常对象
 */
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // e.type goes straight to showError: 0 shows the network toast, 3 or 4 the source toast,
        // anything else a retry toast with the number.
        setLoadingVisibility(GONE);
        hideGestureOverlay();
        showError(e.type);
    }

/**
 * 功能：更改屏幕显示模式
 *
 * @param mode 显示模式
 */
    public ExoVideoView setScaleMode(ScaleMode mode) {
        // Selecting the current mode does nothing, so the highlight and resize mode are not
        // reapplied.
        if (scaleMode != mode) {
            scaleMode = mode;
            // The previous choice is deselected before the new one is marked.
            selectedFrameView.setSelected(false);
            switch (scaleMode) {
                case FILL:
                    selectedFrameView = fixFrameView;
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case CENTER:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    selectedFrameView = centerCropFrameView;
                    break;
                default:
                    selectedFrameView = defaultFrameView;
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
            }
            selectedFrameView.setSelected(true);
        }
        return this;
    }

 /**
 * 功能：设置倍数播放时对应UI显示
 *
 * @param speed       播放倍数
 * @param isShowToast 是否显示提示框
 */
    @SuppressLint("SetTextI18n")
    private void setPlaybackSpeedWithToast(float speed, boolean isShowToast) {
        // Only acts when the requested value differs from the current speed and a player exists;
        // the request is then snapped to the next step up.
        if (playbackSpeed != speed && player != null) {
            //隐藏基本设置对应布局
            showVideoSettings(GONE);
            // Snapping: 0.6 becomes 0.75, 1.1 becomes 1.25, 1.5 stays 1.5; negative values become
            // 0.5 and values above 2 become 1.
            if (speed >= 0 && speed <= 0.5) {
                playbackSpeed = 0.5f;
            } else if (speed > 0.5 && speed <= 0.75) {
                playbackSpeed = 0.75f;
            } else if (speed > 0.75 && speed <= 1) {
                playbackSpeed = 1f;
            } else if (speed > 1 && speed <= 1.25) {
                playbackSpeed = 1.25f;
            } else if (speed > 1.25 && speed <= 1.5) {
                playbackSpeed = 1.5f;
            } else if (speed > 1.5 && speed <= 1.75) {
                playbackSpeed = 1.75f;
            } else if (speed > 1.75 && speed <= 2) {
                playbackSpeed = 2f;
            } else {
                //默认按正常1f倍速播放
                playbackSpeed = 1f;
            }
            // Only the speed is set; PlaybackParameters' one-argument form leaves pitch at its
            // default.
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
            // The button is marked selected for any speed except 1, with text such as "1.5X".
            speedButton.setSelected(playbackSpeed != 1f);
            speedButton.setText(playbackSpeed + "X");
            // The click path shows a 1.5 s toast; otherwise only the selected row reference is
            // moved.
            if (isShowToast) {
                showToast(R.drawable.exo_ic_speed, "倍速播放已调整为" + playbackSpeed + "倍", 1500);
            } else {
                updateSpeedView();
            }
        }
    }
    /**
     * 功能：视频播放发生错误时显示的提示框
     *
     * @param errorType 错误类型
     */
    public void showError(int errorType) {
        // The controller is shown before every error toast.
        showController();
        //播放错误类型
        switch (errorType) {
            // Type 0 shows a toast with no click action and no auto-hide.
            case 0:
                //网络异常
                showToast(R.drawable.exo_ic_play_20dip, context.getText(R.string.network_error), 0);
                break;
            // A null URI in playUri reports 4 and an empty URL in playUrlWith reports 3; both
            // share this toast.
            case 3:
            case 4:
                //视频源异常
                showToast(R.drawable.exo_ic_error, "视频源错误，请联系客服处理~", 0);
                break;
            // Any other type shows its number, and tapping the toast retries through
            // togglePlayPause.
            default:
                //其它异常
                showActionToast(R.drawable.exo_ic_error, "发生错误了~（错误码：" + errorType + "）点击重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        togglePlayPause();
                    }
                });
                break;
        }
    }

/**
 * 功能：显示提示框
 *
 * @param iconId        图标id，0为不显示图标
 * @param text          提示文字
 * @param hideThreshold 自动隐藏时间，0为不自动隐藏
 * @param listener      点击监听
 */
    public void showToastWithListener(int iconId, CharSequence text, long hideThreshold, OnClickListener listener) {
        // Does nothing unless the toast view, icon, text and handler all exist.
        if (toastView == null || toastIcon == null || toastText == null || uiHandler == null) {
            return;
        }
        //显示提示框
        toastView.setVisibility(VISIBLE);
        // Icon id 0 hides the icon instead of loading a resource.
        if (iconId == 0) {
            toastIcon.setVisibility(GONE);
        } else {
            toastIcon.setImageResource(iconId);
            toastIcon.setVisibility(VISIBLE);
        }
        // The default sentence is 14 characters, so any text containing it is long enough for the
        // 0 to 14 span, which enlarges and colours the first 14 characters.
        if (text.toString().contains("视频已播放完成，点击重新播放")) {
            SpannableStringBuilder styledText = new SpannableStringBuilder(text);
            styledText.setSpan(new RelativeSizeSpan(1.1f), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            toastText.setText(styledText);
        } else {
            toastText.setText(text);
        }
        // Cancels an earlier auto-hide so it cannot close this newer toast early; 0 means no
        // timer, so the toast stays.
        uiHandler.removeMessages(4);
        if (hideThreshold > 0) {
            uiHandler.sendEmptyMessageDelayed(4, hideThreshold);
        }
        // The click handler is replaced on every call; with a null listener a tap does nothing and
        // the toast stays.
        toastView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                    uiHandler.obtainMessage(4).sendToTarget();
                }
            }
        });
    }

/**
 * 功能：显示提示框
 *
 * @param iconId        图标id
 * @param text          提示文字
 * @param hideThreshold 自动隐藏时间
 */
    public void showToast(int iconId, CharSequence text, long hideThreshold) {
        showToastWithListener(iconId, text, hideThreshold, null);
    }

/**
 * 功能：显示可点击的提示框
 *
 * @param iconId   图标id
 * @param text     提示文字
 * @param listener 点击监听
 */
    public void showActionToast(int iconId, CharSequence text, OnClickListener listener) {
        showToastWithListener(iconId, text, 0, listener);
    }

/**
 * 功能：设置窗口全屏标志
 *
 * @param showSystemBar true为取消全屏标志，false为添加全屏标志
 */
    private void setFullscreenWindow(boolean showSystemBar) {
        // true clears the window fullscreen flag so the status bar shows; false adds it.
        Preconditions.checkState(activity != null);
        if (showSystemBar) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

/**
 * 功能：切换横竖屏
 *
 * @param isLandscape true为切换到竖屏，false为切换到横屏全屏
 */
    public void setFullscreenState(boolean isLandscape) {
        // true asks for portrait without fullscreen, false for landscape with fullscreen; with the
        // orientation locked, the visible fullscreen button for the current mode is hidden first.
        Preconditions.checkState(fullscreenButton != null && fullscreenLiveButton != null);
        if (liveMode) {
            if (orientationLocked && fullscreenLiveButton.getVisibility() == VISIBLE) {
                fullscreenLiveButton.setVisibility(GONE);
            }
        } else {
            if (orientationLocked && fullscreenButton.getVisibility() == VISIBLE) {
                fullscreenButton.setVisibility(GONE);
            }
        }
        //设置界面
        setFullscreenMode(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, !isLandscape);
    }

/**
 * 功能：按当前方向切换全屏
 */
    private void toggleFullscreen() {
        // In landscape this returns to portrait; otherwise it enters landscape fullscreen.
        setFullscreenState(isLandscape());
    }

/**
 * 功能：切换锁屏状态
 */
    private void toggleLock() {
        // Locking turns gestures off and hides the controls, unlocking reverses both; nothing
        // happens if the layout has no lock button.
        if (lockButton != null) {
            if (locked) {
                setGesturesEnabled(true);
                lockButton.setSelected(false);
                locked = false;
                showControls();
            } else {
                setGesturesEnabled(false);
                lockButton.setSelected(true);
                locked = true;
                hideControls();
            }
        }
    }

/**
 * 功能：根据播放速度更新选中的倍速控件
 */
    private void updateSpeedView() {
        // Only picks the row reference from playbackSpeed; refreshSpeedSelection handles the
        // selected states.
        Preconditions.checkState(speed05View != null && speed075View != null && speed1View != null && speed125View != null && speed15View != null
                && speed175View != null && speed2View != null);
        if (playbackSpeed == 0.5) {
            selectedSpeedView = speed05View;
        } else if (playbackSpeed == 0.75) {
            selectedSpeedView = speed075View;
        } else if (playbackSpeed == 1.25) {
            selectedSpeedView = speed125View;
        } else if (playbackSpeed == 1.5) {
            selectedSpeedView = speed15View;
        } else if (playbackSpeed == 1.75) {
            selectedSpeedView = speed175View;
        } else if (playbackSpeed == 2) {
            selectedSpeedView = speed2View;
        } else {
            selectedSpeedView = speed1View;
        }
    }

/**
 * 功能：更新选中的清晰度控件
 */
    private void selectDefinitionView() {
        // Deselect, move, reselect: done in this order so exactly one row is highlighted for the
        // current definitionIndex.
        if (selectedDefinitionView != null) {
            selectedDefinitionView.setSelected(false);
            setPreviousDefinitionView(definitionIndex);
            selectedDefinitionView.setSelected(true);
        }
    }

/**
 * 功能：更新选中的倍速控件
 */
    private void refreshSpeedSelection() {
        // Same deselect, move, reselect order as selectDefinitionView, for the speed rows.
        if (selectedSpeedView != null) {
            selectedSpeedView.setSelected(false);
            updateSpeedView();
            selectedSpeedView.setSelected(true);
        }
    }

/**
 * 功能：网络变化监控功能接口实现
 *
 * @param networkType 网络类型
 */
    @Override
    public void onNetworkChanged(int networkType) {
        // -1 is treated as no network, and so is a missing handler; any other type marks the
        // network available and hides a toast.
        AppLogger.logInfo(TAG, "onNetworkChange-- networkType：" + networkType);
        if (networkType == -1 || uiHandler == null) {
            //无网络
            networkAvailable = false;
        } else {
            //有网络
            networkAvailable = true;
            if (isToastShowing()) {
                uiHandler.obtainMessage(4).sendToTarget();
            }
            // Any connected type other than wifi shows the mobile-network prompt, which pauses
            // playback.
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                //wifi网络
                wifiConnected = true;
                // Wi-Fi hides the prompt, and setPanelVisibility may still retry an idle player.
                setPanelVisibility(GONE);
            } else {
                //移动网络
                wifiConnected = false;
                // Showing the prompt pauses an active player through setPanelVisibility.
                setPanelVisibility(VISIBLE);
            }
        }
    }

/**
 * 功能：屏幕方向变化处理
 *
 * @param orientation 屏幕方向
 * @param direction   方向类型
 */
    @Override
    public void onOrientationChanged(int orientation, OrientationHelper.Orientation direction) {
        AppLogger.logInfo(TAG, "--onOrientationChanged ---- direction：" + direction);
        // With the orientation locked, sensor reports are ignored.
        if (orientationLocked) {
            return;
        }
        // Portrait directions leave fullscreen unless the screen lock is on; every other direction
        // enters fullscreen with the orientation value the sensor gave.
        switch (direction) {
            case PORTRAIT:
            case REVERSE_PORTRAIT:
                //非锁屏状态时，非全屏播放
                if (!locked) {
                    setFullscreenState(true);
                }
                break;
            // The sensor's orientation value goes straight to setRequestedOrientation inside
            // setFullscreenMode.
            default:
                //全屏播放
                setFullscreenMode(orientation, true);
                break;
        }
    }

/**
 * 功能：设置是否锁定屏幕方向
 */
    public ExoVideoView setOrientationLocked(boolean locked) {
        // Locking switches to landscape fullscreen and stops the sensor listener. Unlocking later
        // re-enables the listener.
        if (orientationLocked != locked && orientationListener != null) {
            // No effect when the value is unchanged or the sensor listener is missing.
            orientationLocked = locked;
            if (locked) {
                //横屏全屏播放
                setFullscreenState(false);
                orientationListener.disable();
            } else {
                orientationListener.enable();
            }
        }
        return this;
    }

/**
 * 功能：点击事件处理
 *
 * @param view 被点击的控件
 */
    @Override
    public void onClick(View view) {
        // Every back button shares one path: leave fullscreen when landscape and unlocked,
        // otherwise call the activity's onBackPressed.
        if (backButton == view || playBarBackButton == view || loadingBackButton == view || liveBackButton == view
                || coverBackButton == view) {
            Preconditions.checkState(context != null);
            // With the orientation locked, back exits the screen even in landscape, since
            // landscape is the locked state.
            if (!orientationLocked && isLandscape()) {
                toggleFullscreen();
            } else {
                ((Activity) context).onBackPressed();
            }
        } else if (downloadButton == view && networkAvailable) {
            // Offline taps are ignored; the callback learns whether the connection is Wi-Fi.
            if (playerListener != null) {
                playerListener.onDownloadClicked(wifiConnected);
            }
        } else if (shareButton == view && networkAvailable) {
            if (playerListener != null) {
                playerListener.onShare();
            }
        } else if (moreButton == view) {
            // Opens the panel on the frame-ratio section.
            showVideoSettings(VISIBLE);
        } else if (fullscreenButton == view || fullscreenLiveButton == view) {
            toggleFullscreen();
        } else if (lockButton == view) {
            toggleLock();
        } else if (speedButton == view && networkAvailable) {
            // Speed and definition panels open only while a network connection is reported.
            showSettingsPanel(VISIBLE, SettingType.SPEED);
        } else if (speed05View == view) {
            // Each speed row passes its exact step, so snapping keeps the value and a toast
            // confirms it.
            setPlaybackSpeedWithToast(0.5f, true);
        } else if (speed075View == view) {
            setPlaybackSpeedWithToast(0.75f, true);
        } else if (speed1View == view) {
            setPlaybackSpeedWithToast(1f, true);
        } else if (speed125View == view) {
            setPlaybackSpeedWithToast(1.25f, true);
        } else if (speed15View == view) {
            setPlaybackSpeedWithToast(1.5f, true);
        } else if (speed175View == view) {
            setPlaybackSpeedWithToast(1.75f, true);
        } else if (speed2View == view) {
            setPlaybackSpeedWithToast(2f, true);
        } else if (definitionButton == view || liveDefinitionButton == view) {
            // Both definition buttons open the same panel section.
            if (networkAvailable) {
                showSettingsPanel(VISIBLE, SettingType.DEFINITION);
            }
        } else if (definitionOriginalView == view) {
            // Rows map to indices 0 原画, 1 超清, 2 高清, 3 标清, 4 普清, the same order used by
            // getDefinitionLabel.
            setPlayingDefinition(0);
        } else if (definitionFhdView == view) {
            setPlayingDefinition(1);
        } else if (definitionHdView == view) {
            setPlayingDefinition(2);
        } else if (definitionSdView == view) {
            setPlayingDefinition(3);
        } else if (definitionNormalView == view) {
            setPlayingDefinition(4);
        } else if (playPauseButton == view) {
            // The prompt is hidden first because onPlayerStateChanged pauses playback while it is
            // visible; hiding it also retries an idle player.
            setPanelVisibility(GONE);
            resumePlayer();
        } else if (defaultFrameView == view) {
            // The ratio rows show a 1.5 s toast; showing it before or after the mode change makes
            // no difference.
            setScaleMode(ScaleMode.DEFAULT);
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为默认", 1500);
        } else if (fixFrameView == view) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为满屏", 1500);
            setScaleMode(ScaleMode.FILL);
        } else if (centerCropFrameView == view) {
            showToast(R.drawable.exo_ic_ratio, "画面尺寸已调整为拉伸", 1500);
            setScaleMode(ScaleMode.CENTER);
        } else if (coverPlayButton == view) {
            if (playerListener != null) {
                // The listener hears about the tap before playback is requested.
                playerListener.onPlayClicked();
            }
            resumePlayer();
        }
    }

/**
 * 功能：触摸事件交给手势监听处理，抬起或取消时结束手势
 *
 * @param event 触摸事件
 * @return 是否消费
 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, touches skip the detector and go only to the superclass.
        if (gestureDetector != null && !locked) {
            //手势监听事件处理
            gestureDetector.onTouchEvent(event);
            // Lift or cancel ends the gesture: the mode is reset, one seek goes to the final
            // target, and the overlay fades after 50 ms.
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                gestureMode = GestureMode.None;
                // The seek is applied once here rather than on every scroll event, so dragging
                // does not trigger a string of seeks.
                if (seeking) {
                    if (player != null) { player.seekTo(seekPosition); }
                    seeking = false;
                }
                hideGestureOverlay();
            }
        }
        return super.onTouchEvent(event);
    }

/**
 * 功能：根据滑动距离调节进度、音量或亮度
 *
 * @param distanceX 横向滑动距离
 * @param distanceY 纵向滑动距离
 * @return 是否继续滑动
 */
    private boolean handleGestureScroll(float distanceX, float distanceY) {
        // Returns true for every mode, including None, except the seek mode without a player or
        // with no known duration.
        switch (gestureMode) {
            case SeekToForwardOrBackward:
                //快进退
                if (player == null) {
                    return false;
                }
                // distanceX is previous minus current X, so a rightward move is negative: on a
                // 1000 px view, distanceX -100 over a 600000 ms video gives offset 60000, moving
                // 60 s forward.
                float width = distanceX / getWidth();
                long duration = player.getDuration();
                long target = 0L;
                if (duration <= 0) {
                    return false;
                }
                // Later scrolls build on the pending seekPosition, so one drag accumulates rather
                // than restarting from the playing position.
                long base = !seeking ? player.getCurrentPosition() : seekPosition;
                // The offset is truncated to int milliseconds before it is added.
                int offset = (int) (duration * width * -1.0F);
                long newPosition = base + offset;
                //小于0时为0，超出时停在结尾前1秒
                if (newPosition >= 0) {
                    // A negative result leaves target at 0; above the end it stops 1 s short, e.g.
                    // 650000 in a 600000 ms video becomes 599000; videos of 1 s or less are not
                    // capped.
                    if (duration > 1000L) {
                        target = duration - 1000L;
                        if (newPosition <= target) {
                            target = newPosition;
                        }
                    } else {
                        target = newPosition;
                    }
                }
                seeking = true;
                seekPosition = target;
                // Forward swipes show the fast-forward icon and backward or zero swipes the rewind
                // icon.
                showGestureFeedback(offset > 0 ? R.drawable.exo_icon_fastforward : R.drawable.exo_icon_rewind,
                        target, true);
                break;
            case Volume:
                // distanceY is positive when moving up; with maxVolume 15 on a 1000 px view, 10 px
                // gives 15 × 0.01 × 100 × 0.4 = 6 percent more.
                float volFactor = distanceY / getHeight();
                float volumeDelta = maxVolume * volFactor * 100.0F * 0.4F;
                currentVolume += volumeDelta;
                // Clamped to 0 to 100 percent before being converted to a stream step.
                currentVolume = currentVolume < 0 ? 0 : currentVolume > 100 ? 100.0F : currentVolume;
                // Percent becomes a truncated step: 56 percent of 15 is 8.4, so step 8; flag 0
                // shows no system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (currentVolume * maxVolume / 100.0F), 0);
                showGestureFeedback(currentVolume == 0 ? R.drawable.exo_ic_volume_mute : R.drawable.exo_ic_volume,
                        (long) currentVolume, false);
                break;
            case Brightness:
                // Moving 10 px up on a 1000 px view adds 0.03 to the window brightness.
                float brightFactor = distanceY / getHeight();
                float newBrightness = windowParams.screenBrightness + brightFactor * 3.0F;
                // Clamped between 0.01 and 1.0, so brightness cannot reach 0.
                newBrightness = newBrightness < 0.01 ? 0.01f : newBrightness > 1.0F ? 1.0F : newBrightness;
                // The shared window attributes are changed and re-applied to the activity window.
                windowParams.screenBrightness = newBrightness;
                ((Activity) context).getWindow().setAttributes(windowParams);
                showGestureFeedback(R.drawable.exo_ic_sunny, (long) (newBrightness * 100.0F), false);
                break;
            default:
                break;
        }
        // true reports the scroll as handled for every mode that reaches here.
        return true;
    }

/**
 * 功能：显示手势提示界面
 *
 * @param iconId     显示图标id
 * @param position   进度位置或百分比值
 * @param isDuration 是否为进度调节
 */
    private void showGestureFeedback(int iconId, long position, boolean isDuration) {
        // Hides any toast so it doesn't overlap the feedback; seeking shows position and duration
        // text, while volume and brightness show the percent bar.
        if (gestureView == null) {
            return;
        }
        if (isToastShowing()) {
            toastView.setVisibility(GONE);
        }
        Preconditions.checkState(gestureTextContainer != null && gestureSeekBar != null && gestureIcon != null);
        // Text container and seek bar take turns: only one of them is visible at a time.
        gestureTextContainer.setVisibility(isDuration ? VISIBLE : GONE);
        gestureSeekBar.setVisibility(isDuration ? GONE : VISIBLE);
        if (isDuration) {
            Preconditions.checkState(gestureCurPositionText != null && gestureDurationText != null);
            gestureCurPositionText.setVisibility(VISIBLE);
            // Both time strings go through the shared formatBuilder and formatter created in the
            // constructor.
            gestureCurPositionText.setText(MediaUtils.getStringForTime(formatBuilder, formatter, position));
            gestureDurationText.setVisibility(VISIBLE);
            gestureDurationText.setText(MediaUtils.getStringForTime(formatBuilder, formatter, player.getDuration()));
        } else {
            gestureSeekBar.setProgress((int) position);
        }
        gestureIcon.setVisibility(VISIBLE);
        gestureIcon.setImageResource(iconId);
        gestureView.setVisibility(VISIBLE);
    }

/**
 * 功能：隐藏手势提示界面
 */
    private void hideGestureOverlay() {
        // Only a visible overlay is hidden, and only 50 ms later through uiHandler.
        if (gestureView != null && gestureView.getVisibility() == VISIBLE) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gestureView.setVisibility(GONE);
                }
            }, 50);
        }
    }

/**
 * 功能：设置加载框可见性
 *
 * @param visibility 可见性
 */
    private void setLoadingVisibility(int visibility) {
        // Leaving early when nothing changes also stops a second speedUpdater chain from being
        // posted for an already visible overlay.
        Preconditions.checkState(loadingView != null && uiHandler != null && loadingStatusBar != null);
        // The status bar follows orientation only on an actual visibility change.
        if (loadingView.getVisibility() == visibility) {
            return;
        }
        // The overlay's status bar shows only in landscape.
        loadingStatusBar.setVisibility(isLandscape() ? VISIBLE : GONE);
        loadingView.setVisibility(visibility);
        // With history enabled the speed text is hidden and the updater stopped; otherwise the
        // updater starts one second after showing and stops on hiding.
        if (historyEnabled && loadingSpeedText != null) {
            uiHandler.removeCallbacks(speedUpdater);
            loadingSpeedText.setVisibility(GONE);
        } else {
            if (visibility == VISIBLE) {
                uiHandler.postDelayed(speedUpdater, 1000);
            } else {
                uiHandler.removeCallbacks(speedUpdater);
            }
        }
    }

/**
 * 功能：设置移动网络提示界面可见性
 *
 * @param visibility 可见性
 */
    private void setPanelVisibility(int visibility) {
        // Showing or hiding the prompt also acts on the player: an idle player is retried, and one
        // playing in the ready state is paused with the paused toast.
        if (playControlView != null && playBarStatusBar != null) {
            playControlView.setVisibility(visibility);
            //顶部时间等状态栏
            playBarStatusBar.setVisibility(isLandscape() ? VISIBLE : GONE);
            //空闲时重试，播放中时暂停
            if (getPlayState() == Player.STATE_IDLE) {
                // togglePlayPause calls retry here because the player is idle, not ended.
                togglePlayPause();
            } else if (getPlayState() == Player.STATE_READY) {
                if (getIsPlaying()) {
                    pausePlayer();
                }
            }
        }
    }

/**
 * 功能：显示或隐藏视频设置布局框
 *
 * @param visibility 是否显示
 */
    private void showVideoSettings(int visibility) {
        // Always uses the frame-ratio section.
        showSettingsPanel(visibility, SettingType.VIDEO_SETTING);
    }

/**
 * 功能：根据设置类型显示更多设置界面
 *
 * @param visibility 是否显示
 * @param type       设置类型（视频设置、倍速设置、清晰度设置）
 */
    private void showSettingsPanel(int visibility, SettingType type) {
        // Showing hides all three sections and then shows only the chosen one; hiding shows the
        // controller and controls again.
        Preconditions.checkState(morePanel != null && context != null && frameRatioButton != null);
        if (visibility == VISIBLE) {
            //隐藏画面比例界面
            frameRatioButton.setVisibility(GONE);
            //隐藏倍速界面
            speedContainer.setVisibility(GONE);
            //隐藏清晰度界面
            definitionContainer.setVisibility(GONE);
            // DEFINITION and SPEED refresh the highlighted row before the section becomes visible.
            switch (type) {
                case DEFINITION:
                    //显示清晰度界面
                    selectDefinitionView();
                    definitionContainer.setVisibility(VISIBLE);
                    break;
                case SPEED:
                    //显示倍速界面
                    refreshSpeedSelection();
                    speedContainer.setVisibility(VISIBLE);
                    break;
                default:
                    //默认显示画面比例设置布局框
                    frameRatioButton.setVisibility(VISIBLE);
                    break;
            }
            //隐藏控制栏界面布局
            hideControls();
            //设置显示动画
            morePanel.setAnimation(AnimationUtils.makeInAnimation(context, false));
        } else {
            // Closing the panel restores both the player's controller and the custom control bars.
            showController();
            //显示控制界面
            showControls();
            morePanel.setAnimation(AnimationUtils.makeOutAnimation(context, true));
        }
        //显示设置布局框
        morePanel.setVisibility(visibility);
    }

/**
 * 功能：隐藏顶部状态栏、顶部控制栏、底部控制栏
 */
    private void hideControls() {
        // In landscape, hiding controls also sets the window fullscreen flag; the status bar, top
        // and bottom bars are then hidden with exit animations.
        if (isLandscape()) {
            setFullscreenWindow(false);
        }
        //隐藏顶部状态栏
        statusBar.setVisibility(GONE);
        //隐藏顶部控制栏
        topContainer.setVisibility(GONE);
        //隐藏底部控制栏
        bottomContainer.setVisibility(GONE);
        animateControls(false);
    }

/**
 * 功能：显示顶部控制栏、底部控制栏，横屏时显示顶部状态栏
 */
    private void showControls() {
        // Clears the window fullscreen flag every time, and shows the status bar only in
        // landscape.
        setFullscreenWindow(true);
        if (isLandscape()) {
            statusBar.setVisibility(VISIBLE);
        }
        topContainer.setVisibility(VISIBLE);
        bottomContainer.setVisibility(VISIBLE);
        animateControls(true);
    }

/**
 * 功能：判断提示框是否显示
 *
 * @return 提示框是否显示
 */
    private boolean isToastShowing() {
        // A missing toast view counts as not showing.
        return toastView != null && toastView.getVisibility() == VISIBLE;
    }

/**
 * 功能：播放结束时重新播放，否则重试
 */
    private void togglePlayPause() {
        // The listener is asked to show its controls and cancel auto-hide before the replay or
        // retry.
        if (player != null) {
            if (playerListener != null) {
                playerListener.cancelAutoHide();
                playerListener.setControlsVisible(true);
            }
            // The ended state restarts playback; otherwise the player is asked to retry.
            if (getPlayState() == Player.STATE_ENDED) {
                //重新播放
                player.seekToDefaultPosition();
            } else {
                player.retry();
            }
        }
    }

/**
 * 功能：设置状态栏、顶部和底部控制栏的进出动画
 *
 * @param show 是否为进入动画
 */
    private void animateControls(boolean show) {
        if (topContainer == null || bottomContainer == null || context == null)
            return;
        // Every call replaces the animation on all three bars.
        if (show) {
            statusBar.setAnimation(createEnterAnimation(context, true));
            topContainer.setAnimation(createEnterAnimation(context, true));
            bottomContainer.setAnimation(createEnterAnimation(context, false));
        } else {
            statusBar.setAnimation(createExitAnimation(context, true));
            topContainer.setAnimation(createExitAnimation(context, true));
            bottomContainer.setAnimation(createExitAnimation(context, false));
        }
    }

/**
 * 功能：判断当前是否横屏
 * @return 横屏
 */
    private boolean isLandscape() {
        // Reads the current resource configuration, not the sensor.
        Preconditions.checkState(context != null);
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

/**
 * 功能：隐藏导航栏，并在系统栏再次出现时重新隐藏
 */
    private void enableImmersiveMode() {
        // Hides the navigation bar and reapplies a fixed set of UI flags whenever system bar
        // visibility changes, until setFullscreenMode removes the listener.
        activity.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override public void onSystemUiVisibilityChange(int visibility) {
                        // The value chosen depends on whether the SDK level is at least 19.
                        int uiOption = Build.VERSION.SDK_INT >= 19 ? 5890 : 1795;
                        activity.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    }
                });
    }

/**
 * 功能：创建控件进入动画
 */
    private Animation createEnterAnimation(Context context, boolean fromTop) {
        // The top or bottom animation resource is chosen by fromTop; both builders use an
        // accelerating interpolator.
        Animation enter = null;
        if (fromTop) {
            enter = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_top);
        } else {
            enter = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_in_from_bottom);
        }

        enter.setInterpolator(new AccelerateInterpolator());
        // The start time is set to now so the animation runs as soon as it is attached to a view.
        enter.setStartTime(SystemClock.uptimeMillis());
        return enter;
    }

/**
 * 功能：创建控件退出动画
 */
    private Animation createExitAnimation(Context context, boolean fromTop) {
        // Mirrors createEnterAnimation with the exit resources.
        Animation exit = null;
        if (fromTop) {
            exit = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_top);
        } else {
            exit = AnimationUtils.loadAnimation(context, R.anim.vitamio_media_out_to_bottom);
        }
        exit.setInterpolator(new AccelerateInterpolator());
        exit.setStartTime(SystemClock.uptimeMillis());
        return exit;
    }

/**
 * 功能：获取屏幕当前亮度值
 * @param activity 当前Activity
 * @return 亮度值，获取失败时为0
 */
private int getScreenBrightness(Activity activity){
    // The system setting is in the range 0 to 255; when the read fails, 0 is returned.
    int value = 0;
    ContentResolver cr = activity.getContentResolver();
    try {
        // Reads the global brightness setting rather than this window's value.
        value = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
    } catch (Exception e) {
        e.printStackTrace();
    }
    return value;
}

/**
 * 功能：创建数据源工厂对象，已存在时直接返回
 */
    private DataSource.Factory createDataSourceFactory(Context context) {
        // The user agent is built by MediaUtils from the context and a fixed application id
        // string.
        return dataSourceFactory == null
                ? new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context,
                MediaUtils.getUserAgent(context, "com.prisavan_health"))
                : dataSourceFactory;
    }

    /**
     * 功能：默认构建函数
     *
     * @param context 本地上下文对象
     */
    public ExoVideoView(Context context) {
        // Calls the two-argument constructor with null attributes, so the default layouts are
        // used.
        this(context, null);
    }

    /**
     * 功能：重载构造器
     *
     * @param context 本地上下文对象
     * @param attrs   属性
     */
    public ExoVideoView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    /**
     * 功能：重载构造器
     *
     * @param context       本地上下文对象
     * @param attrs         属性
     * @param defStyleAttrs 样式属性
     */
    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttrs) {
        // Builds the player, helpers and overlays, adds the overlays as children, binds every
        // control, then resets the overlays; the context must be an Activity.
        super(context, attrs, defStyleAttrs);
        int gestureLayoutId = R.layout.exo_layout_play_gesture;
        int loadingLayoutId = R.layout.exo_layout_play_load;
        int toastLayoutId = R.layout.exo_layout_play_toast;
        int networkLayoutId = R.layout.exo_layout_play_network;
        // Without attributes, the four default layout resources are used.
        if (attrs != null) {
            //读取自定义布局属性
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.PlayerViewLayout, 0, 0);
            try {
                // Custom layouts come from the styleable by index: 0 gesture, 1 loading, 2
                // network, 3 toast, each falling back to the default layout.
                loadingLayoutId = a.getResourceId(1, R.layout.exo_layout_play_load);
                toastLayoutId = a.getResourceId(3, R.layout.exo_layout_play_toast);
                networkLayoutId = a.getResourceId(2, R.layout.exo_layout_play_network);
                gestureLayoutId = a.getResourceId(0, R.layout.exo_layout_play_gesture);
            } finally {
                //释放
                a.recycle();
            }
        }
        // The same context is stored twice, once as Activity, before the player is built.
        this.context = context;
        // Throws ClassCastException if the view is inflated with a non-Activity context.
        this.activity = (Activity) this.context;
        //构建播放器对象
        player = new SimpleExoPlayer.Builder(this.context).build();
        //构建数据源工厂对象
        dataSourceFactory = createDataSourceFactory(context);
        // GestureListener reads player and gesturesEnabled on every event.
        gestureDetector = new GestureDetector(this.context, new GestureListener());
        // The helper reports back to this view, and it is enabled right after creation.
        orientationListener = new OrientationHelper(this.context, this);
        //开始方向监听
        orientationListener.enable();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The speed monitor reports network changes to onNetworkChanged.
        speedMonitor = new NetworkSpeedReceiver(this.context, this);
        // Holds the window's own attribute object, edited later by the brightness gesture.
        windowParams = ((Activity) this.context).getWindow().getAttributes();
        // A system value of 128 becomes about 0.50; a failed read gives 0.
        windowParams.screenBrightness = getScreenBrightness((Activity) this.context) / 255f;
        //获取音量对象
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Without an AudioManager, maxVolume and currentVolume stay 0.
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Converted to percent: step 7 of 15 gives about 46.7.
            currentVolume = ((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume) * 100;
        }
        // Attaches the player to PlayerView before this view registers itself for player events
        // and controller visibility.
        setPlayer(player);
        //注册播放器事件监听
        player.addListener(this);
        //注册控制器可见性监听
        setControllerVisibilityListener(this);
        // Found in the controller layout, before any overlay with the same id is added.
        statusBar = findViewById(R.id.exo_status_bar);
        statusBar.setVisibility(GONE);
        topContainer = findViewById(R.id.exo_controller_top_container);
        bottomContainer = findViewById(R.id.exo_controller_bottom_container);
        bottomBar = findViewById(R.id.exo_bottom);
        liveBottomBar = findViewById(R.id.exo_bottom_live);
        titleView = (TextView) findViewById(R.id.exo_title_text);
        //播放界面：加载框相关视图布局
        loadingView = FrameLayout.inflate(this.context, loadingLayoutId, null);
        loadingView.setClickable(true);
        loadingSpeedText = (TextView) loadingView.findViewById(R.id.exo_loading_speed_text);
        //播放界面：提示框相关视图布局
        View toastView = FrameLayout.inflate(this.context, toastLayoutId, null);
        // The local toastView is the inflated root that gets added; the field keeps its exo_toast
        // child, which is what is shown and hidden.
        this.toastView = toastView.findViewById(R.id.exo_toast);
        toastIcon = (ImageView) toastView.findViewById(R.id.exo_toast_icon_20dp);
        toastText = (TextView) toastView.findViewById(R.id.exo_toast_text);
        //播放界面：手势相关视图布局
        gestureView = FrameLayout.inflate(this.context, gestureLayoutId, null);
        gestureTextContainer = gestureView.findViewById(R.id.exo_gesture_txt_container);
        gestureSeekBar = (AppCompatSeekBar) gestureView.findViewById(R.id.exo_gesture_seek);
        // Disabled and capped at 100 so it only displays percent values.
        gestureSeekBar.setEnabled(false);
        gestureSeekBar.setMax(100);
        gestureIcon = (ImageView) gestureView.findViewById(R.id.exo_gesture_icon);
        gestureCurPositionText = (TextView) gestureView.findViewById(R.id.exo_gesture_text_curposition);
        gestureDurationText = (TextView) gestureView.findViewById(R.id.exo_gesture_text_duration);
        //网络提示界面
        playControlView = FrameLayout.inflate(this.context, networkLayoutId, null);
        // Clickable, so touches on the prompt do not reach the video below.
        playControlView.setClickable(true);
        //更多设置界面
        morePanel = FrameLayout.inflate(this.context, R.layout.exo_layout_play_more, null);
        speedContainer = morePanel.findViewById(R.id.exo_speed_container);
        frameRatioButton = morePanel.findViewById(R.id.exo_frame_ratio);
        definitionContainer = morePanel.findViewById(R.id.exo_definition_container);
        //视频未播放时布局
        coverView = FrameLayout.inflate(this.context, R.layout.exo_layout_cover, null);
        coverView.setClickable(true);
        liveCountdownView = FrameLayout.inflate(this.context, R.layout.exo_layout_live_countdown, null);
        liveCountdownView.setClickable(true);
        liveReplayTip = liveCountdownView.findViewById(R.id.live_replay_tip);
        liveStartTip = (TextView) liveCountdownView.findViewById(R.id.live_start_tip);
        liveCountdownContainer = liveCountdownView.findViewById(R.id.live_countdown);
        liveDayText = (TextView) liveCountdownView.findViewById(R.id.live_day);
        liveHourText = (TextView) liveCountdownView.findViewById(R.id.live_hour);
        liveMinuteText = (TextView) liveCountdownView.findViewById(R.id.live_minute);
        liveSecondsText = (TextView) liveCountdownView.findViewById(R.id.live_seconds);
        //添加视频界面相关布局
        addView(toastView, getChildCount());
        addView(gestureView, getChildCount());
        addView(morePanel, getChildCount());
        addView(coverView, getChildCount());
        addView(liveCountdownView, getChildCount());
        addView(loadingView, getChildCount());
        addView(playControlView, getChildCount());

        //绑定所有控件
        bindViews();
        //隐藏各浮层界面
        hideAllOverlays();

        // Hides share at construction when WxFunctionUtil.isFunctionEnabled(0) is true, the same
        // rule setShareVisible applies.
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            this.shareButton.setVisibility(GONE);
        }
    }

/**
 * 功能：视频播放过程控制回调接口对象
 */
    public interface VideoViewListener {

        /**
         * 功能：视频播放状态改变
         *
         * @param state 状态
         */
        default void onPlaybackStateChanged(PlaybackState state) {
        }

        /**
         * 功能：播放界面屏幕转向变化
         */
        default void onOrientationChanged(OrientationHelper.Orientation orientation) {
        }

        /**
         * 功能：播放界面分享点击监听
         */
        default void onShare() {

        }

        /**
         * 功能：清晰度选择监听
         */
        default void onDefinitionSelected(int definition) {
        }

        /**
         * 功能：取消自动隐藏
         */
        default void cancelAutoHide(){ }

        /**
         * 功能：是否显示控制界面
         */
        default void setControlsVisible(boolean show) { }

        /**
         * Called from the cover's play button before resumePlayer runs.
         */
        default void onPlayClicked() {
        }

        /**
         * Called only while a network is reported, with the current Wi-Fi flag.
         */
        default void onDownloadClicked(boolean isWifi) {
        }
    }

}
