/*
 * Wraps an ExoPlayer instance in a PlayerView and stacks two inflated overlay layouts on top of
 * it. One holds a title, a like counter and a share button, and the other holds a pause indicator.
 * The constructor builds the player, inflates and finds the overlay views, then registers the
 * click handlers and a player state listener. That listener turns ExoPlayer's state integers into
 * the PlaybackState enum kept in playState. It shows the pause overlay only while the player is
 * ready but not playing, and forwards each change to an optional PlayerListener, which also
 * receives like and share taps.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan_health.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import h5.MediaUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 简化版播放控制器
 */
public class ExoVideoPlayer extends PlayerView implements View.OnClickListener {


    /**播放器状态*/
    private PlaybackState playState = PlaybackState.BUFFERING;
    /**播放器*/
    private SimpleExoPlayer player;
    /**
     * Cached factory, set once in the constructor; createDataSourceFactory returns it whenever it
     * is non-null instead of building a new one.
     */
    private DataSource.Factory dataSourceFactory;
    /**自定义Layout*/
    private View moreLayout,pauseLayout;
    /**标题、点赞、分享*/
    private TextView titleText,likeText,shareText;

    /**
     * Container inside the pause overlay; it is hidden on construction and whenever playback runs,
     * and shown only in the ready-but-paused state.
     */
    private View suspendLayout;
    /**缩放选项*/
    private ScaleMode scaleMode = ScaleMode.DEFAULT;
    /**播放状态监听器 播放、暂停、缓冲中、等*/
    private PlayerListener listener;

    public ExoVideoPlayer(Context context) {
        this(context, null);
    }

    public ExoVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order below matters: the player must exist before setPlayer and initListeners, and
     * findViews must run before initListeners and setSuspendLayoutVisible because both dereference
     * the views it assigns.
     */
    public ExoVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        //创建播放器
        player = new SimpleExoPlayer.Builder(context).build();
        // The field is still null here, so this call builds a new DefaultDataSourceFactory, which
        // is then stored.
        dataSourceFactory = createDataSourceFactory(context);
        //设置播放器
        setPlayer(player);

        //创建自定义Layout
        moreLayout = FrameLayout.inflate(context, R.layout.exo_layout_simplification_more, null);
        pauseLayout = FrameLayout.inflate(context, R.layout.exo_layout_simplification_pause,null);
        // Passing getChildCount() as the index appends each overlay after the existing children,
        // so it is drawn above the video; pauseLayout is added second and therefore lies above
        // moreLayout.
        addView(moreLayout, getChildCount());
        addView(pauseLayout, getChildCount());
        findViews();
        initListeners();
        // The pause overlay starts hidden and stays so until the listener sees a ready,
        // not-playing state.
        setSuspendLayoutVisible(false);

    }



    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);

        }
    }

    /**
     * 设置播放地址
     */
    public void setVideoUrl(String url,String title) {
        try {
            // Decodes percent escapes, e.g. "a%20b" becomes "a b"; a malformed escape throws
            // IllegalArgumentException, which is logged, and the undecoded string is parsed
            // instead.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        setVideo(Uri.parse(url),title);
    }

    /**
     * 设置播放地址
     */
    public void setVideo(Uri uri, String title) {
        // Replaces any current media item with the new URI and prepares it; when player is null
        // the title is still updated below.
        if (player != null) {
            MediaItem mediaItem = MediaItem.fromUri(uri);
            player.setMediaItem(mediaItem);
            player.setPlayWhenReady(true); //准备好后自动播放
            player.prepare();

        }
        setTextTitle(title);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false); // 暂停播放
        }

    }
    /**
     * Because the field is non-null after construction, this returns the factory cached by the
     * constructor.
     */
    public DataSource.Factory getDataSourceFactory() {
        return createDataSourceFactory(this.getContext());
    }

    /**
     * 设置播放状态监听器
     */
    public ExoVideoPlayer setPlayerListener(PlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置缩放模式
     */
    public ExoVideoPlayer setScaleMode(ScaleMode scaleMode) {
        // Acts only on a change, so calling with DEFAULT right after construction does nothing and
        // setResizeMode is not called for it.
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            switch (scaleMode) {
                case DEFAULT:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    break;
                case FILL:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                    break;
                case CENTER:
                    // CENTER is applied as ExoPlayer's fixed-height resize mode.
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
                    break;
                case ZOOM:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                    break;
                case FIXED_WIDTH:
                    setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                    break;
            }
        }
        return this;
    }

    /**
     * 获取播放状态
     */
    public PlaybackState getPlayState() {
        return playState;
    }


    /**
     * Releases the player but keeps the reference, so the null checks in other methods still pass
     * afterwards.
     */
    public void release() {
        if (player != null)
            player.release();
    }


    /**
     * 切换播放状态，在播放和暂停间切换
     */
    public void togglePlayback() {
        if (player != null) {
            // Decides from playState, the value last written by the state listener, not by
            // querying the player: after the end it seeks to the default position, playing pauses,
            // paused plays, and idle or buffering falls through to retry.
            if (getPlayState() == PlaybackState.ENDED) {
                player.seekToDefaultPosition();
            } else if (getPlayState() == PlaybackState.PLAYING) {
                pause();
            } else if (getPlayState() == PlaybackState.PAUSE) {
                play();
            } else {
                // Asks the player to prepare the current media again.
                player.retry();
            }
        }
    }
    public void pausePlayer(){
        pause();
    }

    public void stopPlayer(){
        if (player != null) {
            player.stop();
        }

    }
    /**
     * 自定义Layout中的控制器按钮的event处理
     */
    @Override
    public void onClick(View v) {
        // Only the like and share views are registered with this handler; any other id is ignored,
        // and nothing is forwarded while no PlayerListener is set.
        switch (v.getId()) {
            case R.id.exo_like_txt:
                //点赞
                if (listener != null) {
                    listener.onLikeClicked();
                }
                break;
            case R.id.exo_share_txt:
                //分享
                if (listener != null) {
                    listener.onShareClicked();
                }
                break;
        }
    }

    private void initListeners() {
        likeText.setOnClickListener(this);
        shareText.setOnClickListener(this);

        //播放状态事件处理
        player.addListener(new Player.EventListener() {
            // Every branch writes playState before calling the PlayerListener, so getPlayState
            // inside the callback already returns the new value; changes before setPlayerListener
            // is called are stored but not reported.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        //空闲状态
                        playState = PlaybackState.IDLE;
                        if (listener != null) {
                            listener.onPlaybackStateChanged(playState);
                        }
                        break;
                    case Player.STATE_BUFFERING:
                        //缓冲状态，意味着播放器不能立即播放当前位置的状态
                        playState = PlaybackState.BUFFERING;
                        if (listener != null) {
                            listener.onPlaybackStateChanged(playState);
                        }
                        break;
                    case Player.STATE_READY:
                        //可播放状态
                        if (playWhenReady) {
                            //播放状态
                            playState = PlaybackState.PLAYING;
                            // With playWhenReady true, e.g. after play(), the pause overlay is
                            // hidden; with it false, e.g. after pause(), the overlay is shown.
                            setSuspendLayoutVisible(false);
                            if (listener != null) {
                                listener.onPlaybackStateChanged(playState);
                            }
                        } else {
                            //暂停状态
                            playState = PlaybackState.PAUSE;
                            setSuspendLayoutVisible(true);
                            if (listener != null) {
                                listener.onPlaybackStateChanged(playState);
                            }
                        }
                        break;
                    case Player.STATE_ENDED:
                        //结束播放状态
                        playState = PlaybackState.ENDED;
                        if (listener != null) {
                            listener.onPlaybackStateChanged(playState);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    private void setSuspendLayoutVisible(boolean value) {
        if (value){
            suspendLayout.setVisibility(View.VISIBLE);
        }else {
            suspendLayout.setVisibility(View.GONE);
        }
    }
    private void setTextTitle(String title){
        if (titleText!=null)
            titleText.setText(title);
    }

    private void findViews() {
        titleText = (TextView) moreLayout.findViewById(R.id.videotitletxt);
        likeText = (TextView) moreLayout.findViewById(R.id.exo_like_txt);
        shareText = (TextView) moreLayout.findViewById(R.id.exo_share_txt);
        ImageView pauseImg = (ImageView) pauseLayout.findViewById(R.id.exo_pause_img);
        suspendLayout = pauseLayout.findViewById(R.id.suspendlayout);

        // When WxFunctionUtil.isFunctionEnabled(0) returns true the share button is hidden, so no
        // share click can reach onClick.
        if (WxFunctionUtil.isFunctionEnabled(0))
            shareText.setVisibility(View.GONE);
    }

    /**
     * 设置点赞状态
     */
    public void setLikeState(int Diggstate) {
        // Only 0 and 1 change the icon, to the unliked and liked drawables; any other value leaves
        // the current drawable in place.
        if (Diggstate == 0) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.exo_zan_no, 0, 0);
        } else if (Diggstate == 1) {
            likeText.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.exo_zan, 0, 0);
        }
    }
    /**
     * 设置点赞数量
     */
    public void setLikenum(int num) {
        if (likeText!=null){
            // Counts up to 9999 are shown as plain digits, e.g. 9999 as "9999"; from 10000 on, the
            // count is passed with 10000 to DateStringUtils.divideToPercent, formatted, and shown
            // with the 万 suffix and a trailing space.
            if (num > 9999) {
                double number = DateStringUtils.divideToPercent(num, 10000).doubleValue();
                String numString =DateStringUtils.formatNumber(number)+"万 ";

                likeText.setText(numString);
            }else{
                likeText.setText(num + "");
            }

        }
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
        ENDED;
    }
    /**
     * 视频缩放模式<br>
     * 1、默认<br>
     * 2、全屏拉伸/填充<br>
     * 3、居中<br>
     * 4、缩放<br>
     * 5、固定宽度
     */
    public enum ScaleMode {
        DEFAULT,
        FILL,
        CENTER,
        ZOOM,
        FIXED_WIDTH,

    }
    /**
     * 播放状态监听器接口
     */
    public interface PlayerListener {
        /**
         * 播放状态变更监听方法
         */
        default void onPlaybackStateChanged(PlaybackState playbackState) {
        }

        /**
         * 点赞按钮点击监听方法
         */
        default void onLikeClicked() {
        }

        /**
         * 分享按钮点击监听方法
         */
        default void onShareClicked(){

        }
    }

    /**
     * 创建数据源工厂
     */
    private DataSource.Factory createDataSourceFactory(Context context) {
        // Returns the cached factory when present; otherwise builds one whose user agent comes
        // from MediaUtils.getUserAgent with the given package name string.
        if (dataSourceFactory != null) {
            return dataSourceFactory;
        }else{
            return new DefaultDataSourceFactory(context, MediaUtils.getUserAgent(context,"com.prisavan_health"));
        }
    }

}
