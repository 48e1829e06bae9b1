/*
 * Plays a recorded class session, either streamed by room and session id or from two downloaded
 * files, and shows its slides, video and chat history on one screen. onCreate reads the intent and
 * then builds the views; for online playback it does so only after a network check. initViews then
 * calls enterPlaybackRoom or initPlayer, which creates the playback room, binds the video player
 * and slide view to it and places both into two frame containers. The media controller calls back
 * into this activity to swap or enlarge those containers and to lock the back key, while its play
 * button and seek bar drive the player. A polling timer and a class-time task run only for online
 * playback and are paused, resumed and stopped with the activity lifecycle.
 */
package com.prisavan.baijiayun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.ppt.PPTView;
import com.baijiayun.playback.util.LPRxUtils;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.log.BJLog;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.StudyTimeDeductTask;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.MyListView;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.TimerTask;

import app.adapters.ChatMessageAdapter;
import io.reactivex.disposables.Disposable;

import emoji.LiveTextConfig;

public class BJYReplayChatRoomOtherActivity extends BaseActivity implements View.OnClickListener,LPLaunchListener, BaijiayunEmptyMarker, BJYReplayMediaController.ScreenCutListener, BJYReplayMediaController.NetworkChangeListener, BJYReplayMediaController.ScaleChangeListener, BJYReplayMediaController.LockChangeListener {
    /**
     * Static, so one value is shared by every instance and readable from other classes; onScroll
     * rewrites it on each scroll event of the chat list.
     */
    public static boolean isChatAtBottom = true; //聊天列表是否滑到底部
    private PBRoom playbackRoom;

    //布局部分
    private View appStatusView;//顶部占位View
    private RelativeLayout titleLayout;//标题布局
    //视频头部
    private View topLayout;//播放器上面的布局
    private BJYReplayMediaController mediaController; //播放器控制器

    //中部
    private View bottomLayout;
    private FrameLayout pptContainer, fullscreenContainer, videoContainer;


    //底部聊天
    private MyListView chatListView;

    //播放器部分
    public boolean isSeeking;//是否正在seek
    /**
     * Last seek bar position the user released, in the same units the player reports as current
     * time.
     */
    int seekProgress;
    private IBJYVideoPlayer videoPlayer;
    public PPTView pptView;
    private BJYPlayerView playerView;

    private EmojiconTextView emptyChatView;//聊天室空提示

    //视频播放用的参数
    private long roomId;
    private long sessionId;
    /**
     * Passed as the session id to enterPlaybackRoom, where parseLong turns "0" into session 0.
     */
    private String sessionIdText = "0";
    private String token;
    /**
     * Ratio used by adjustVideoHeight to size the top layout; 320:180 equals 16:9.
     */
    private int videoAspectWidth = 320, videoAspectHeight = 180;
    /**
     * Checked by the play button after resuming; when true the playback room is rebuilt once and
     * the flag cleared.
     */
    private boolean needsRecreate = false;

    private String courseId;
    private String courseName;
    private String bjyRoomId;
    private String bjyToken;
    private String title;
    private HomeSelectCourse.CourseListBean course;
    private StudyRecordTimer chatPoller;//轮询器
    private StudyTimeDeductTask studyTimeRecorder;//上课时间扣减时间类
    private String channelNumber;//频道号
    private String liveId;//直播详情id
    private String module;
    private String mainArea;//进来应该展示的样式

    //轮询定时任务
    private TimerTask chatPollTask = new TimerTask() {
        // Runs on the poller's timer. With no channel number it does nothing; otherwise it reports
        // the channel, the fixed code "463" and the course id.
        @Override
        public void run() {
            if (TextUtils.isEmpty(channelNumber))
                return;
            chatPoller.reportCollectLog(channelNumber, "463", courseId);
        }
    };
    private Disposable chatSubscription;
    /**
     * Lets onLaunchSteps show and dismiss the loading dialog only during the first launch.
     */
    private boolean isFirstLaunch = true;
    /**
     * Set by the exit dialog so the next onBackPressed reaches the default back handling instead
     * of asking again.
     */
    private boolean allowExit = false;
    private boolean isLocalPlayback = false;//是否本地回放
    private boolean isLocked = false;
    /**
     * Filled asynchronously by loadShareThumbnail. It stays null until the download finishes, or
     * for good when it fails, and shareToWeChat then uses the app logo.
     */
    private Bitmap shareThumbnail;

    /**
     * Flattens a translucent colour onto white so the result has no transparency; each channel
     * goes through blendChannel with the same alpha.
     */
    private int blendColorOverWhite(int color) {
        int a = Color.alpha(color); // 0–255
        int r = Color.red(color); // 颜色值
        int g = Color.green(color); // 颜色值
        int b = Color.blue(color); // 颜色值
        // 混合计算公式：result = (color * alpha + white * (1 - alpha))
        r = blendChannel(r, a);
        g = blendChannel(g, a);
        b = blendChannel(b, a);
        return Color.rgb(r, g, b);
    }

    /**
     * Weighted average of the channel and 255, with alpha/255 as the weight and integer division.
     * Example: c=100 and alpha=128 give (12800 + 32385) / 255 = 177. Alpha 0 gives 255 (white) and
     * alpha 255 gives c unchanged. Math.min keeps the result at most 255.
     */
    private int blendChannel(int c, int alpha) {
        return Math.min(255, (c * alpha + 255 * (255 - alpha)) / 255);
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, each padded to two digits; 3725
     * gives 01:02:05. Hours above 99 print with more digits.
     */
    private String formatTime(int playTime) {
        int hours = playTime / 3600;
        int minutes = playTime % 3600 / 60;
        int seconds = playTime % 3600 % 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    //判断手机是否有网络连接。

    private boolean checkNetworkAvailable() {
        // Returns true at once when connected. Otherwise it shows a dialog and returns false
        // without waiting, so onCreate skips initialisation. The dialog either opens system
        // settings or finishes the activity.
        boolean flag = false;
        if (NetworkUtils.isNetworkConnected(BJYReplayChatRoomOtherActivity.this)) {
            flag = true;
        } else {
            //手机无网络连接
            showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int position, View view) {
                            //进入手机设置界面
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int position, View view) {
                            finish();
                        }
                    });
        }
        return flag;
    }

    /**
     * Needs playbackRoom, so it runs after initPlayer; when no room exists the list gets no
     * adapter. Every data-change event from the room's chat model refreshes the adapter on the
     * main thread. The subscription is kept so onDestroy can dispose it.
     */
    private void initChatList() {
        if (playbackRoom != null) {
            ChatMessageAdapter adapter = new ChatMessageAdapter(activityContext, playbackRoom);
            chatListView.setAdapter(adapter);
            chatSubscription = playbackRoom
                    .getChatVM()
                    .getObservableOfNotifyDataChange()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(integer -> adapter.notifyDataSetChanged());
            // Selecting the position equal to the message count scrolls to the end of the list.
            chatListView.setSelection(playbackRoom.getChatVM().getMessageCount());//默认转到最底部
        }
    }

    /**
     * Builds the room, then the player, wires them together and enters the room. mediaController
     * and the three containers must already be found, because the listeners and layout code below
     * use them.
     */
    private void initPlayer() {
        if (TextUtils.isEmpty(token)) {
            token = "test12345678";
        }
        // Local playback rebuilds the two download records from JSON extras with Gson; online
        // playback uses the ids and token set by enterPlaybackRoom.
        if (isLocalPlayback) {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this,
                    new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class),
                    new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class));
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, roomId, sessionId, token);
        }
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        // Preferred definitions are listed from highest to lowest.
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)//是否开启循环播放
                .setSupportBackgroundAudio(false)//是否支持后台播放
                .setSupportBreakPointPlay(true)
                .setContext(this)//设置上下文
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                })
                .setLifecycle(getLifecycle())//设置页面生命周期以把控视频
                .build();
        // Player times drive the seek bar directly. The controller's seekTargetPosition and
        // duration hold the same values times 1000, so 90 becomes 90000.
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int cur, int duration) {
                mediaController.seekTargetPosition = cur * 1000;
                mediaController.duration = duration * 1000;
                mediaController.seekBar.setMax(duration);
                mediaController.seekBar.setProgress(cur);
                mediaController.nowTimeTextView.setText(formatTime(cur));
                mediaController.allTimeTextView.setText(formatTime(duration));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                // On completion the normal controls are hidden and the replay panel is shown
                // instead.
                if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    mediaController.controllerLayout.setVisibility(View.GONE);
                    mediaController.showReplayPanel(0);
                }
            }
        });
        playbackRoom.bindPlayer(videoPlayer);
        mediaController.setPlayer(videoPlayer);
        // The room reports progress to this activity's LPLaunchListener callbacks: onLaunchSteps,
        // onLaunchSuccess or onLaunchError.
        playbackRoom.enterRoom(this);
        // The chatPoller null check starts the timer only once, even when initPlayer runs again
        // for a new room.
        if (!isLocalPlayback && videoPlayer != null && chatPoller == null) {
            //启动学习记录任务
            chatPoller = new StudyRecordTimer(this);
            chatPoller.setAction("watchvod");
            chatPoller.setCourse(course);
            chatPoller.startTimer(chatPollTask);//启动轮询器
        }
        pptView = new PPTView(activityContext);
        pptView.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
        pptView.attachRoom(playbackRoom);
        playerView = (BJYPlayerView) findViewById(R.id.playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        playerView.setRenderType(1);
        videoContainer.removeAllViews();
        // mainArea "1" swaps the default layout. The video goes into the PPT container and the
        // slides into the video container, and the controller's click handling is turned off.
        if (TextUtils.equals("1", mainArea)) {
            pptContainer.addView(playerView);
            videoContainer.addView(pptView);
            mediaController.setisclicks(false);
        } else {
            pptContainer.addView(pptView);
            videoContainer.addView(playerView);
        }
        videoPlayer.bindPlayerView(playerView);
    }

    /**
     * Order matters here. The controller and containers are looked up before the room is entered
     * because initPlayer adds views to them. initChatList runs after the room is created because
     * it needs it.
     */
    private void initViews() {//初始化视图
        mediaController = findViewById(R.id.videocontroller_replay);//播放控制view
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);//顶部视频布局

        //三分屏对象
        mediaController.setParentLayout(topLayout);
        mediaController.setOnPPPTandVideoListener(this);

        // The network change listener is registered only for online playback.
        if (!isLocalPlayback){
            mediaController.setNetWorkChangeListener(this);
        }
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setTitle(title);
        mediaController.setVodId(bjyRoomId);
        mediaController.setLocal(true);

        titleLayout = findViewById(R.id.id_tv_title);
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        pptContainer = findViewById(R.id.pptframelayout);
        fullscreenContainer = findViewById(R.id.fullscreenframelayout);
        videoContainer = findViewById(R.id.videoframelayout);

        bottomLayout = findViewById(R.id.bottomlayout);//发消息布局

        chatListView = findViewById(R.id.id_chat_container);
        findViewById(R.id.id_tv_change_window).setOnClickListener(this);
        findViewById(R.id.image_back).setOnClickListener(this);

        // Online playback needs both the room id and the token. Without either, it only shows a
        // toast, so no room, player or chat adapter is created.
        if (!isLocalPlayback) {
            if (!TextUtils.isEmpty(bjyRoomId) && !TextUtils.isEmpty(bjyToken)) {
                enterPlaybackRoom(bjyRoomId, bjyToken, sessionIdText, true);//播放回放
            } else {
                ToastUtils.makeText(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
            }
        } else {
            initPlayer();
        }
        adjustVideoHeight();
        emptyChatView = findViewById(R.id.listView_act_chat_room_emtpy);
        // Entry 5 of LiveTextConfig.emojis is appended to the empty-chat text.
        emptyChatView.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        chatListView.setEmptyView(emptyChatView);
        initChatList();


        // orientationFlag tracks the button state. 0 means playing, so a tap pauses and sets 1. 1
        // means paused, so a tap resumes, sets 0 and rebuilds the room when needsRecreate is set.
        // Other values are ignored.
        mediaController.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mediaController.orientationFlag == 0) {
                   pausePlayback();
                   mediaController.orientationFlag = 1;
               }else if(mediaController.orientationFlag == 1){
                   resumePlayback();
                   mediaController.orientationFlag = 0;
                   if (needsRecreate) {
                       recreatePlaybackRoom();
                       needsRecreate = false;
                   }
               }
            }
        });

        //seekbar监听
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            // Seeks only when the finger is lifted, not on each progress change, using the bar
            // position in player time units.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoPlayer != null) {
                    int progress = seekBar.getProgress();
                    seekProgress = progress;
                    videoPlayer.seek(progress);
                }
            }
        });


        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the bottom when the last visible row is the last row and the list is not
                // empty; for example, first 10, visible 5 and total 15 gives true.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isChatAtBottom = true;
                } else {
                    isChatAtBottom = false;
                }
            }
        });
        findViewById(R.id.id_ll_bottom).setVisibility(View.GONE);//底部输入框隐藏
        findViewById(R.id.id_tv_change_window).setOnClickListener(this);
    }

    /**
     * Guards against a null room; the room is quit whether or not a current user exists.
     */
    private void quitRoom() {
        if (playbackRoom != null && playbackRoom.getCurrentUser() != null)
            playbackRoom.quitRoom();
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * Uses the same two sources as initPlayer but only creates the room object.
     */
    private void recreatePlaybackRoom() {
        if (isLocalPlayback) {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this,
                    new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class),
                    new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class));
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, roomId, sessionId, token);
        }
    }

    /**
     * Confirming sets allowExit and calls onBackPressed again, which then reaches the default back
     * handling unless fullscreen is still on.
     */
    private void showExitDialog() {
        showTwoButtonDialog("提示", "是否退出直播回放？", "退出", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int position, View view) {
                allowExit = true;
                onBackPressed();
            }
        }, "取消", null);
    }

    private void showReferDialog() {
        new CallDialogHelper().showCallDialog(this);
    }
    /**
     * Top layout height is screen width × 180 / 320 in integer math; a 1080-pixel-wide screen
     * gives 607.
     */
    private void adjustVideoHeight() {
        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * videoAspectHeight / videoAspectWidth;
        topLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    public void pausePlayback() {
        if (videoPlayer != null) {
            videoPlayer.pause();
            mediaController.playPauseView.setImageResource(R.mipmap.zhanshi_icon_play);
        }
    }

    /**
     * Does nothing without a player or while already playing, so the icon changes only when
     * playback actually starts.
     */
    public void resumePlayback() {
        if (videoPlayer != null && !videoPlayer.isPlaying()){
            videoPlayer.play();
            mediaController.playPauseView.setImageResource(R.drawable.zhanshi_icon_pause);
        }
    }

    /**
     * Creates a separate API instance with no app id, registers the app key and asks whether
     * WeChat is installed; sending later uses the shared BaseActivity.wxApi.
     */
    private boolean isWeChatInstalled(){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activityContext, null);
        // 将该app注册到微信
        msgApi.registerApp(BaseActivity.appKey);
        return msgApi.isWXAppInstalled();
    }

    /**
     * An empty title sends an image message built by setImageMessage. Otherwise it sends a webpage
     * message pointing at the share link for liveId, with a thumbnail.
     */
    public void shareToWeChat() {
        if (!isWeChatInstalled()){
            ToastUtils.makeText(activityContext,"安装微信可分享",Toast.LENGTH_LONG).show();
            return;
        }
        String url = "http://share.example/ow/" + liveId;
        WXMediaMessage msg;
        if (TextUtils.isEmpty(title)){
            msg = new WXMediaMessage();
            setImageMessage(msg, url);
        }
        else{
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            // The downloaded thumbnail is made opaque and scaled to 200x200. Either thumbnail
            // bitmap is recycled right after being set on the message.
            if (shareThumbnail != null) {
                // 将透明背景混合为白色
                Bitmap opaqueBmp = toOpaqueBitmap(shareThumbnail);
                // 缩放到 200x200 作为缩略图
                Bitmap thumb = Bitmap.createScaledBitmap(opaqueBmp, 200, 200, true);
                msg.setThumbImage(thumb);
                thumb.recycle();
            } else {
                // 否则使用应用 Logo
                Bitmap appThumb = BitmapFactory.decodeResource(activityContext.getResources(), R.mipmap.applog);
                msg.setThumbImage(appThumb);
                appThumb.recycle();
            }
        }
        msg.title = title;
        msg.description = "";
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Targets a chat session rather than another share scene.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        BaseActivity.wxApi.sendReq(req);

    }


    /**
     * Checks run in order. A locked controller swallows back entirely, and fullscreen is left
     * before anything else. The activity closes only after the exit dialog has set allowExit.
     */
    @Override
    public void onBackPressed() {
        if (isLocked){
            return;
        }
        if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (allowExit) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_act_chat_room:
                ToastUtils.makeText(activityContext,"回放课程不支持留言",Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_referm://拨打电话
                showReferDialog();
                break;
            // The back image finishes directly, bypassing the exit dialog in onBackPressed.
            case R.id.image_back: //返回按钮
                finish();
                break;
            case R.id.id_tv_change_window:
                mediaController.toggleScreenCut();
                break;
            case R.id.id_tv_Invite_Friends:
                shareToWeChat();
                break;
            default:
                //其他事件处理
                break;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置屏幕长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 显示活动界面
        setContentView(R.layout.activity_appointment_live_second);

        // Global SDK setting, set before any room is created in initViews.
        LiveSDK.customEnvironmentPrefix=getString(R.string.BJYhost);
        // Makes the SDK's default bitmap height equal its width; this is a static value shared by
        // the whole process.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        //为true则为本地下载回放
        isLocalPlayback = getIntent().getBooleanExtra("BJYislocal", false);
        /**
         * 根据应用版本替换提示文字
         */
        if (MainActivity.isHealthPackageS()) {
            // For the matching package check, replaces a fixed word in the list tip with another;
            // only the first matching check applies.
            TextView textView = (TextView) findViewById(R.id.id_tv_list_tip);
            String text = textView.getText().toString();
            String newText = text.replace("甲学苑", "乙学苑");
            textView.setText(newText);
        }  else if (MainActivity.isHealthPackageU()) {
            TextView textView = (TextView) findViewById(R.id.id_tv_list_tip);
            String text = textView.getText().toString();
            String newText = text.replace("甲学苑", "丙学苑");
            textView.setText(newText);
        } else if (MainActivity.isSupportedPackage()) {
            TextView textView = (TextView) findViewById(R.id.id_tv_list_tip);
            String text = textView.getText().toString();
            String newText = text.replace("甲学苑", "丁学苑");
            textView.setText(newText);
        }

        // isLocalPlayback must be known before readIntentExtras and initViews, which both branch
        // on it. Local playback skips the network check.
        if (isLocalPlayback) {
            //读取数据
            readIntentExtras(getIntent());
            //初始化视图
            initViews();
        } else {
            if (checkNetworkAvailable()) {
                //读取对应的相关数据
                readIntentExtras(getIntent());
                //初始化视图
                initViews();
            }
        }


    }



    @Override
    public void onDestroy() {
        // Leaves the room, stops both timers, drops pending handler messages, releases the slide
        // view and ends the chat subscription, all before the base class finishes destroying.
        quitRoom();
        //停止上课时间扣减计时器
        if (studyTimeRecorder != null) {
            studyTimeRecorder.cancel();
        }
        //销毁记录任务
        if (chatPoller != null) {
            chatPoller.stopTimer();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null) {
            pptView.destroy();
        }
        LPRxUtils.dispose(chatSubscription);
        super.onDestroy();
    }

    @Override
    public void onLaunchError(LPError error) {
        // A failed entry offers only one button, which closes the activity.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int position, View view) {
                finish();
            }
        });
    }

    @Override
    public void onLaunchSteps(int step, int totalTime) {
        // Only for the first online launch. Steps 1 to 3 show the loading dialog, and any other
        // step hides it and clears isFirstLaunch, so later steps never show it again.
        if (isFirstLaunch && !isLocalPlayback) {
            switch (step) {
                case 1:
                case 2:
                case 3:
                    showLoadingDialog("正在加载视频",true);
                    break;
                default:
                    isFirstLaunch = false;
                    dismissLoadingDialog();
                    break;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The poller is only disabled so onResume can re-enable it, while the class-time task is
        // cancelled here and started again in onResume.
        if (chatPoller != null && chatPoller.isEnabled()) {
            //如果轮询器处于运行中，则停止
            chatPoller.setEnabled(Boolean.valueOf(false));
        }
        //停止上课时间扣减计时器
        if (studyTimeRecorder != null) {
            studyTimeRecorder.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatPoller != null && !chatPoller.isEnabled()) {
            chatPoller.setEnabled(Boolean.valueOf(true));
        }
        if (TextUtils.equals(module, "26")) {
            // studyTimeRecorder is null for local playback, so nothing starts then.
            if (studyTimeRecorder != null)
                studyTimeRecorder.start();
        }
    }

    /**
     * Downloads through the app's shared Volley queue, scaled to at most 500x500 in ARGB_8888.
     * Errors are ignored and leave shareThumbnail unchanged.
     */
    public void loadShareThumbnail(String imageUrl) {
        ImageRequest request = new ImageRequest(
                imageUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        shareThumbnail = response;//直接返回图片对象
                    }
                },
                500, 500, // 最大宽高（超过会压缩）
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        App.requestQueue.add(request); // 加入请求队列
    }


    /**
     * Runs before initViews because the title, ids, mainArea and token feed the views and the
     * room.
     */
    private void readIntentExtras(Intent intent) {//获取intent携带数据对象
        mainArea = getIntent().getStringExtra("mainArea");
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");    //模块类型，26 时启动上课计时
        liveId = intent.getStringExtra("liveId");
        title = getIntent().getStringExtra("title");
        bjyRoomId = getIntent().getStringExtra("bjyroomid");
        bjyToken = getIntent().getStringExtra("bjytoken");
        String url = getIntent().getStringExtra("share_thum_img_mini");
        // A missing or empty thumbnail URL skips the download.
        if (url!=null && !url.isEmpty())
            loadShareThumbnail(url);
        // An empty course id falls back to the app's first course. Otherwise a course bean is
        // built with the given name, or "聊天室" when none is given.
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName)) {
                course.setTitle("聊天室");
            } else {
                course.setTitle(courseName);
            }
        }
        // Class time is deducted only for online playback; onResume starts it for module "26".
        if (!isLocalPlayback) {
            studyTimeRecorder = new StudyTimeDeductTask(this, module, course);
        }
    }

    @Override
    public void onLaunchSuccess(PBRoom playbackRoom) {
    }


    /**
     * A view can have only one parent, so all three containers are cleared before views are
     * re-added. With isPPTChange, the slides stay in the PPT container and the video goes
     * fullscreen (isFirst) or to the video container. Otherwise the video sits in the PPT
     * container and the slides go fullscreen or to the video container. The fullscreen container
     * is visible only when isFirst is true.
     */
    @Override
    public void onScreenCutChanged(boolean isPPTChange, boolean isFirst) {
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isPPTChange) {
            if (isFirst) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else {
            if (isFirst) {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
    }

    /**
     * Fill-parent moves one view into the fullscreen container and hides the bottom, status and
     * title areas; the other branch restores the split layout and shows them again. isFirst
     * chooses which of the video and the slides takes the larger container.
     */
    @Override
    public void onScaleChanged(boolean isFillParent, boolean isFirst) {
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();
        if (isFillParent) {
            if (isFirst) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
            } else {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        } else {
            if (isFirst) {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stored for onBackPressed, which ignores back while locked.
     */
    @Override
    public void onLockChanged(boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * Leaves any current room before building a new one. parseLong throws NumberFormatException
     * for a non-numeric id before the try block; exceptions thrown inside initPlayer are caught
     * and printed.
     */
    public void enterPlaybackRoom(String bjyroomid, String bjytoken, String bjysessionid, boolean isBackBtn) {//直播回放
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
        roomId = Long.parseLong(bjyroomid);
        sessionId = Long.parseLong(bjysessionid);
        token = bjytoken;
        try {
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens imagpath as a local file stream. The decoded bitmap becomes the image object, a
     * 150x150 copy becomes the thumbnail, and the source is recycled afterwards. A missing file is
     * printed and leaves bitmap null.
     */
    private void setImageMessage(WXMediaMessage msg, String imagpath) {
        // 读取图片路径对应的图片
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(new FileInputStream(imagpath));//传入以图片的路径
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        msg.mediaObject = new WXImageObject(bitmap);
        // 设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumbBmp);
        bitmap.recycle();

    }

    // 处理 Bitmap 透明背景
    public Bitmap toOpaqueBitmap(Bitmap srcBitmap) {
        // Returns a new opaque copy and leaves the source unchanged; null in gives null out. Index
        // i maps to x = i % width and y = i / width, so with width 4 index 9 reads pixel (1, 2).
        if (srcBitmap == null) return null;

        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        int[] pixels = new int[width * height];

        // 遍历所有像素，混合 alpha 通道
        for (int i = 0; i < pixels.length; i++) {
            int pixel = srcBitmap.getPixel(i % width, i / width);
            pixels[i] = blendColorOverWhite(pixel);
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * After the base handling, 4886 only reads obj as a Boolean. 1000 shows obj as a message, then
     * closes every activity and exits the process. Any other what value exits the same way without
     * a message.
     */
    @Override
    public void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 4886:
                boolean isfirst = (Boolean) msg.obj;
                break;
            case 1000:
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
            default:
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
        }
    }

}
