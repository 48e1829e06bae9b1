/*
 * Wraps an ExoPlayer in a PlayerView with a toast overlay and double-tap control. Touches go
 * through a GestureDetector, and a double tap while the player is ready takes one of two paths. It
 * either pauses and shows a "已暂停" toast whose tap resumes playback, or hides the toast and
 * resumes. The toast is hidden by posting message 4 to hideHandler, either at once or after a
 * delay set in showToast. A player listener keeps playState in step with ExoPlayer and, on
 * reaching the end, seeks back to the default position.
 */
package com.prisavan.exoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisavan_health.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 简化版播放控制器
 */
public class ExoVideoPlayerAboutMine extends PlayerView{
    


    /**播放器状态*/
    private PlaybackState playState = PlaybackState.BUFFERING;
    /**播放器*/
    private SimpleExoPlayer player;
    /**Toast封装*/
    private View toastView;
    /**
     * Text view inside the toast; showToast writes plain or span-styled text into it.
     */
    private TextView toastText;
    /**
     * Receives every touch passed on by onTouchEvent; only double taps are acted on.
     */
    private GestureDetector gestureDetector;

    public ExoVideoPlayerAboutMine(Context context) {
        this(context, null);
    }

    public ExoVideoPlayerAboutMine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The overlay is inflated unattached, its toast views are looked up, and then it is appended
     * above the video and hidden; the toast stays gone until showPauseToast makes it visible.
     */
    public ExoVideoPlayerAboutMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        //创建播放器
        player = new SimpleExoPlayer.Builder(context).build();
        gestureDetector = new GestureDetector(context, new GestureListener());
        //创建自定义Layout
        View layout = FrameLayout.inflate(context, R.layout.exo_layout_play_toast, null);
        toastView = layout.findViewById(R.id.exo_toast);
        toastText = (TextView) layout.findViewById(R.id.exo_toast_text);

        //设置播放器
        setPlayer(player);
        addView(layout, getChildCount());
        toastView.setVisibility(View.GONE);
        initPlayerListener();

    }

    /**
     * 收到消息4时隐藏toast提示框
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        // Created without a Looper argument, so messages are handled on the thread that built the
        // view; message 4 is the only one acted on.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    if (toastView != null)
                        toastView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * 设置播放地址
     */
    public void setVideoUrl(String url,String title) {
        // On a malformed escape the exception is logged and the raw string is parsed instead.
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        setVideo(Uri.parse(url),title);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (player!=null){
            player.setPlayWhenReady(false); // 暂停播放
        }

    }
    /**
     * 暂停播放，并按需显示"已暂停"提示
     */
    public void showPauseToast(boolean show) {
        if (player != null) {
            player.setPlayWhenReady(false); // 暂停播放
            // The pause happens even when show is false; only the toast display depends on the
            // flag.
            if (show) {
                showController();
                toastView.setVisibility(View.VISIBLE);
                // A delay of 0 schedules no auto-hide, so the toast stays until it is tapped,
                // which resumes playback, or until a double tap hides it.
                showToast(R.drawable.exo_ic_play_20dip, "已暂停", 0,
                        (v) -> play());
            }
        }
    }


    /**
     * 设置播放地址
     */
    public void setVideo(Uri uri, String title) {
        // Replaces the current media item and prepares it with playWhenReady already true, so
        // playback starts on reaching the ready state.
        if (player != null) {
            MediaItem mediaItem = MediaItem.fromUri(uri);
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(true); //准备好后自动播放
            player.prepare();

        }
    }

    /**
     * 获取播放状态
     */
    public PlaybackState getPlayState() {
        return playState;
    }

    /**
     * 设置播放状态监听器
     */
    private void initPlayerListener() {
        //播放状态事件处理
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Each branch only records the state in playState; the ended branch alone also
                // acts on the player.
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        //空闲状态

                        playState = PlaybackState.IDLE;

                        break;
                    case Player.STATE_BUFFERING:
                        //缓冲状态，意味着播放器不能立即播放当前位置的状态
                        playState = PlaybackState.BUFFERING;

                        break;
                    case Player.STATE_READY:
                        //可播放状态
                        if (playWhenReady) {
                            //播放状态
                            playState = PlaybackState.PLAYING;
                        } else {
                            //暂停状态
                            playState = PlaybackState.PAUSE;
                        }
                        break;
                    case Player.STATE_ENDED:
                        //结束播放状态
                        playState = PlaybackState.ENDED;
                        // playState is ENDED at this point, so togglePlayback takes its first
                        // branch and seeks to the default position, leaving playWhenReady
                        // unchanged.
                        togglePlayback();

                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 手势监听
     */
    private class GestureListener  extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Reads the player directly rather than playState; double taps in the idle, buffering
            // or ended states do nothing.
            if (player.getPlaybackState() == Player.STATE_READY) {
                //可播放状态下，双击切换暂停/播放
                //否则，双击不处理
                if (player.getPlayWhenReady()) {
                    //控制播放器暂停播放，并显示toast提示框
                    showPauseToast(true);
                } else {
                    //隐藏toast并继续播放
                    hideHandler.obtainMessage(4).sendToTarget();
                    // The hide message is only queued, so the toast disappears when the handler
                    // runs, just after playback is asked to resume.
                    play();
                }
            }
            // Returns the superclass result, so the double tap is not reported as consumed.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are reported as not consumed.
            return false;
        }

    }

    /**
     * 显示操作toast框
     */
    public void showToast(int iconId, CharSequence text, long delayMillis, View.OnClickListener listener) {
        // Special-cases the completion message: the size and colour spans cover indices 0 to 14,
        // the length of that 14-character phrase.
        if(text.toString().contains("视频已播放完成，点击重新播放")){
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            span.setSpan(new RelativeSizeSpan(1.1f), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 放大字体
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)), 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体颜色
            toastText.setText(span);
        }else{
            toastText.setText(text);
        }




        // Cancels any pending hide from an earlier call so an old timer cannot hide the new toast;
        // a positive delayMillis, e.g. 3000, then hides it 3000 ms later.
        hideHandler.removeMessages(4);
        if (delayMillis > 0) {
            hideHandler.sendEmptyMessageDelayed(4, delayMillis);
        }
        // A tap on the toast hides it and then runs the passed listener, such as the play action
        // that showPauseToast passes in.
        toastView.setOnClickListener(v -> {
            hideHandler.obtainMessage(4).sendToTarget();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void release() {
        if (player != null)
            player.release();
    }


    /**
     * 切换播放状态，在播放和暂停间切换
     */
    public void togglePlayback() {
        if (player != null) {
            if (getPlayState() == PlaybackState.ENDED) {
                // After the end, seeks to the default position; playing pauses, paused plays, and
                // idle or buffering falls through to retry.
                player.seekToDefaultPosition();
            } else if (getPlayState() == PlaybackState.PLAYING) {
                pause();
            } else if (getPlayState() == PlaybackState.PAUSE) {
                play();
            } else {
                player.retry();
            }
        }
    }
    public void pausePlayer(){
        pause();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so the PlayerView's own touch handling always
        // runs as well.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    /**
     * 播放状态
     */
    public enum PlaybackState {
        /**
         * 空闲
         */
        IDLE,
        /**
         * 缓冲中
         */
        BUFFERING,
        /**
         * 正在播放
         */
        PLAYING,
        /**
         * 暂停
         */
        PAUSE,
        /**
         * 已结束
         */
        ENDED,
    }
}
