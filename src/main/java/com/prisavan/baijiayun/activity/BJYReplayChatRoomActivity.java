/*
 * Plays back a recorded live class, streamed by room id and token or loaded from downloaded video
 * and signal models, next to a slide view, a read-only chat list and a handout tab. For streamed
 * playback, onCreate checks the network, starts the position reporter and asks the server for the
 * last watched position. The handler's 4882 message then builds the views, and the views build the
 * player and the room. Timer tasks post to uiHandler, whose onHandlerMessage uploads play time,
 * records whether leaving needs the rating dialog, and exits the app on codes it does not list.
 * The switch button, onScreenCutChanged and onScaleChanged move the slide and player views between
 * three containers, while onPause and onResume suspend and restart the study timers.
 */
package com.prisavan.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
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
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.LiveEvaluationActivity;
import com.prisavan.baijiayun.view.BJYReplayMediaController;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.Logger;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.StudyTimeDeductTask;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ButtonDialog;
import com.prisavan.view.CircleNetworkImage;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import dialog.DownloadChoiceDialog;

import app.database.CourseCacheHelper;
import app.database.DownloadLauncher;

import emoji.LiveTextConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

/**
 * Besides handling clicks, the activity is the launch listener for the playback room and receives
 * the media controller's callbacks for screen cut, network, download, share data, scale and lock;
 * initViews registers it with the controller for each of these.
 */
public class BJYReplayChatRoomActivity extends BaseActivity implements View.OnClickListener, LPLaunchListener, BaijiayunEmptyMarker, BJYReplayMediaController.ScreenCutListener, BJYReplayMediaController.NetworkChangeListener, BJYReplayMediaController.DownloadListener2
        , BJYReplayMediaController.ShareDataProvider, BJYReplayMediaController.ScaleChangeListener, BJYReplayMediaController.LockChangeListener {

    /**
     * Looked up in initViews, and every method that touches it expects initViews to have run. For
     * streamed playback that happens only after message 4882 arrives.
     */
    private BJYReplayMediaController mediaController;//视频控制器
    /**
     * Wraps the small video box. The close button hides it, and the switch button and
     * onScaleChanged show it again whenever it receives the slides.
     */
    public View baijiayunVideoLayout;
    /**
     * pptContainer, fullscreenContainer and videoContainer are the only parents given to pptView
     * and playerView. Each layout change first empties all three, because Android refuses to add a
     * view that still has a parent.
     */
    private FrameLayout pptContainer;
    private FrameLayout fullscreenContainer;
    private FrameLayout videoContainer;
    private View bottomLayout;
    public ImageButton closeVideoButton;
    private ListView chatListView;
    private TextView chatRoomTab;
    private TextView handoutsTab;
    private FrameLayout chatroomFrame;
    private View appStatusView;
    private View topLayout;
    private PBRoom playbackRoom;//百家云课堂界面
    public PPTView pptView;//视频PPT缩放界面
    private BJYPlayerView playerView;
    /**
     * Together with videoHeight this gives the 320:180 ratio used by adjustVideoHeight. Neither
     * field is reassigned in this class, so the top area always keeps that ratio.
     */
    private int videoWidth = 320;
    private int videoHeight = 180;
    /**
     * Read by the play button: when it is true, a resume also rebuilds the playback room through
     * createPlaybackRoom, and the flag is then cleared.
     */
    private boolean pendingResume = false;
    /**
     * Passed as the third argument of enterRoom, which parses it with Long.parseLong as the
     * session id, so it must stay a numeric string.
     */
    private String defaultDefinition = "0";
    /**
     * Handed to watchRecorder.startTimer in initPlayer. Each run reports watch time only when both
     * channelNumber and module are non-empty.
     */
    private TimerTask watchTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module)) {
                watchRecorder.reportWatchVod(channelNumber, module);
            }
        }
    };//记录课程的观看时长
    /**
     * Back closes the screen directly only while both this flag and canLeave are true. canLeave
     * comes from message 4886, and either button of the rating dialog sets both back to true.
     */
    private boolean leaveConfirmed = true;
    private boolean canLeave = true;
    /**
     * Cleared by the close-video button. onScreenCutChanged sets it again when the slides return
     * to the main area outside fullscreen.
     */
    public boolean showVideo = true;
    private EmojiconTextView emptyChatText;
    private TextView actChatRoomText;
    private View showChatLayout;
    /**
     * roomId, sessionId and token are set by enterRoom and read when initPlayer or
     * createPlaybackRoom builds a streamed room.
     */
    private long roomId;
    private long sessionId;
    private String token;
    /**
     * Time in milliseconds of the last accepted switch click, used for the one-second debounce in
     * onClick.
     */
    private long lastSwitchTime = 0;
    /**
     * True while the slides fill pptContainer and the video sits in the small videoContainer. The
     * switch button flips it, and the controller callbacks overwrite it with their isPpt argument.
     */
    private boolean isPptInMainView = true;
    /**
     * onLaunchSteps reacts only while this is true. The first step outside 1 to 3 clears it, so
     * later step callbacks are ignored.
     */
    private boolean isLaunching = true;
    /**
     * True means the room and player are built from the downloaded models instead of a room id and
     * token.
     */
    private boolean isLocal = false;
    //聊天列表是否滚动到底部
    public static boolean isAtBottom = true;

    /**
     * Last seek bar value applied by onStopTrackingTouch.
     */
    int seekProgress;
    /**
     * 拖动条移动的时候需要判断下
     */
    public boolean isSeeking;

    //声明一个接收ChatVM中数据变化的全局的subscription，页面Destroy的时候做反注册
    private Disposable chatSubscription;

    private IBJYVideoPlayer videoPlayer;//百家云视频播放
    //分享课程信息
    private HomeSelectCourse.CourseListBean course;
    private String courseId, courseName, channelNumber, module, videoTitle, kejianUrl;
    private HandOutFragment handOutFragment;//讲义页面Fragment
    /**
     * Created only for streamed playback when the network check passes, so it may be null;
     * onPause, onResume and onDestroy all check for that.
     */
    private VideoPositionReporter playbackReporter;//回放进度上报
    /**
     * Created in parseIntent only for streamed playback whose module is not "25", so it stays null
     * otherwise.
     */
    private StudyTimeDeductTask chatHelper;//学习时长计时任务
    /**
     * Created once, in initPlayer, for streamed playback only.
     */
    private StudyRecordTimer watchRecorder;//学习进度计时任务
    private LiveParametersV2 liveParameters;//直播参数
    private LiveParametersV2.ParametersBean parametersBean;//播放器参数
    /**
     * Latest position from the playing-time listener. Message 2748 uploads it only when it is at
     * least 1.
     */
    private long playTime = 0;
    /**
     * Taken from the parameters bean in parseIntent. initViews enters the room only when both are
     * non-empty, and the video download passes both on.
     */
    private String liveToken, liveRoomId;
    /**
     * True only while the last player status was STATE_STARTED. Message 2748 skips its upload when
     * it is false.
     */
    private boolean isPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on as long as this window is shown, so a running replay does not dim.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_replay_chat_room);
        // Set before this activity creates any room or player.
        LiveSDK.customEnvironmentPrefix = getString(R.string.BJYhost);//设置直播域名
        // Makes the default bitmap height equal to the default width.
        LPConstants.DEFAULT_BITMAP_HEIGHT = LPConstants.DEFAULT_BITMAP_WIDTH;
        // isLocal must be read before parseIntent, because parseIntent uses it to decide whether
        // study-time counting starts.
        isLocal = getIntent().getBooleanExtra("BJYislocal", false);
        parseIntent(getIntent());
        if (!isLocal) {
            // With no connection, a dialog is shown and neither the reporter nor the position
            // request starts, so initViews is never reached from this path.
            if (checkNetwork()) {
                //直播回放进度记录
                playbackReporter = new VideoPositionReporter(this);
                playbackReporter.setReportEnabled(true);
                playbackReporter.setCurrentCourse(course);
                // positionTask only posts message 2748; the upload itself happens on the handler
                // in onHandlerMessage.
                playbackReporter.startReporting(positionTask);
                // The reply to this request, success or failure, posts message 4882, which seeds
                // seekPosition and calls initViews.
                fetchLastPlayPosition();// 获取课程播放条
            }
        } else {
            // Downloaded playback needs no server position, so the views and player are built at
            // once.
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) below also ends the self-reposting scrollTask loop and
        // drops pending 2748 messages that would otherwise run after the activity is destroyed.
        quitRoom();
        if (chatHelper != null) {
            chatHelper.stop();
        }
        if (watchRecorder != null) {
            watchRecorder.stopTimer();
        }
        if (playbackReporter != null) {
            playbackReporter.release();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (pptView != null)
            pptView.destroy();
        // Disposing the chat subscription stops filterAndUpdate from reaching the adapter after
        // destroy.
        LPRxUtils.dispose(chatSubscription);
        super.onDestroy();
    }

    @Override
    public void onLaunchError(LPError error) {
        // Any launch error shows this dialog, and its button callback finishes the activity.
        showConfirmDialog("进入直播回放失败，\n请退出重新尝试进入", new ButtonDialog.ButtonClickCallback() {
            @Override
            public void onClick(int button, View view) {
                finish();
            }
        });
    }

    @Override
    public void onLaunchSuccess(PBRoom room) {

    }

    @Override
    public void onLaunchSteps(int step, int totalSteps) {
        // Downloaded playback never shows the loading dialog. Steps 1, 2 and 3 each call
        // showLoadingDialog, and the first callback with any other step, such as 4, dismisses it
        // and clears isLaunching for good.
        if (!isLaunching || isLocal)
            return;
        if (step == 1 || step == 2 || step == 3) {
            showLoadingDialog("正在加载视频", true);
        } else {
            isLaunching = false;
            dismissLoadingDialog();
        }
    }

    /**
     * 解析意图
     */
    private void parseIntent(Intent intent) {
        // Fills the course fields from intent extras. Without courseId the app-wide first course
        // is used; otherwise a new course bean gets the id and courseName, or the fixed chat-room
        // title when the name is empty.
        courseId = intent.getStringExtra("courseId");
        courseName = intent.getStringExtra("courseName");
        channelNumber = intent.getStringExtra("channelnumber");
        module = intent.getStringExtra("module");
        videoTitle = intent.getStringExtra("videoTitle");
        kejianUrl = intent.getStringExtra("kejian");
        if (TextUtils.isEmpty(courseId)) {
            course = App.getInstance().firstCourse;
        } else {
            course = new HomeSelectCourse.CourseListBean();
            course.setId(courseId);
            if (TextUtils.isEmpty(courseName))
                course.setTitle("聊天室");
            else
                course.setTitle(courseName);
        }
        // Gson returns null for a missing extra, so liveParameters may be null; the block below is
        // then skipped and liveRoomId, liveToken and parametersBean stay null.
        liveParameters = new Gson().fromJson(intent.getStringExtra("liveParameters"), LiveParametersV2.class);
        if (liveParameters != null) {
            parametersBean = liveParameters.getParameters();
            // Extras take priority: the kejian URL and the title from liveParameters are used only
            // when the intent left them empty.
            if (TextUtils.isEmpty(kejianUrl)) {
                kejianUrl = liveParameters.getKejian();
            }
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = liveParameters.getTitle();
            }
            liveRoomId = parametersBean.getRoom_id();
            liveToken = parametersBean.getToken();

            // Study-time counting starts here, before any view exists, and only for streamed
            // playback whose module is not "25".
            if (!(isLocal) && !"25".equals(module)) {
                chatHelper = new StudyTimeDeductTask(this, module, course);//初始化课程学习时长
                chatHelper.start(course);//开启定时
            }

        }

    }

    /**
     * 下载
     */
    @Override
    public void onDownload(boolean show) {
        // Refreshes isWifi so that both download paths receive the current connection type.
        updateWifiState();
        // The dialog is told whether the video and the handout are already cached. Picking video
        // starts a playback download keyed by channelNumber, room id and token. Picking handout
        // downloads the kejian file from liveParameters, or shows a message when that URL is
        // empty.
        new DownloadChoiceDialog(BJYReplayChatRoomActivity.this, new DownloadChoiceDialog.DownloadChoiceCallback() {
            @Override
            public void onVideoDownload() {
                //视频缓存
                DownloadLauncher.startDownload(true, (BaseActivity) activityContext, isWifi, "", "", course.getTitle(), course.getId(),
                        "", "", "直播正式课", module, videoTitle,
                        "", "", "",
                        channelNumber, liveRoomId,
                        liveToken, true, true, DownloadType.Playback);
            }

            @Override
            public void onHandoutDownload() {
                //课件下载
                if (liveParameters != null && !TextUtils.isEmpty(liveParameters.getKejian())) {
                    CourseCacheHelper.downloadPdf((BaseActivity) activityContext, isWifi, liveParameters.getKejian(),
                            "", "", course.getTitle(), course.getId(), "",
                            "", "直播正式课", module,
                            "", videoTitle, "",
                            "", "", liveParameters.getKejianId(), true, true);
                } else {
                    showMessageDialog("讲义为空，无法下载");
                }
            }
        }).showChoices(DownloadLauncher.isVideoCached(channelNumber), CourseCacheHelper.isPdfCached(activityContext, course.getId(), "", module, liveParameters.getKejian(), liveParameters.getKejianId()), videoTitle, liveParameters.getKejian());
    }

    //分享
    @Override
    public String[] provideShareInfo() {
        try {
            // Module "26" builds a five-entry share array with a detail-page URL and a category
            // name. The category name comes from the intent or, if absent, from the home courses'
            // exam title. Any other module gets four entries with no separate description.
            if (TextUtils.equals(module, "26")) {
                String categoryName = getIntent().getStringExtra("categoryname");
                if (categoryName == null)
                    categoryName = App.getInstance().homeCourses.getExamTitle();
                String shareUrl = "http://www.livecourse.example/live/h5liveDetailsView?cid=" + course.getId() + "&channelnumber=" + channelNumber + "&roomid=" + liveParameters.getTalkroomid() + "&coursename=" + course.getTitle() + "&livetitle=" + videoTitle + "&source=YTK&categoryname=" + categoryName;
                String shareTitle = "直播回放|" + categoryName + "《" + course.getTitle() + "》";
                String shareText = videoTitle;
                String shareDesc = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
                // The image entry is the drawable resource id written as a decimal string, not a
                // URL.
                String shareImageUrl = String.valueOf(R.mipmap.live_wx_share_logo);
                return new String[]{shareUrl, shareTitle, shareText, shareDesc, shareImageUrl};
            }
            String shareUrl = "http://www.livecourse.example/weixin/chatroom?roomid=" + liveParameters.getTalkroomid() + "&channelnumber=" + channelNumber + "&url=&title=" + videoTitle;
            String shareTitle = "直播回放-" + videoTitle;
            String shareText = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            String shareImageUrl = String.valueOf(R.mipmap.live_wx_share_logo);

            return new String[]{shareUrl, shareTitle, shareText, shareImageUrl};
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id for the share button, the slide/video switch, the close-video
        // button, the read-only chat input and the two tabs; other ids are ignored.
        switch (view.getId()) {
            case R.id.btn_referm:
                showShareDialog();
                break;
            case R.id.changepptvideo:
                //距上次切换不足1秒时忽略本次点击
                if (System.currentTimeMillis() - lastSwitchTime < 1000) {
                    break;
                }
                lastSwitchTime = System.currentTimeMillis();
                //移除PPT和视频视图后重新添加
                fullscreenContainer.removeAllViews();
                pptContainer.removeAllViews();
                videoContainer.removeAllViews();

                // With the slides in the main area, they move into the small videoContainer and
                // the video into pptContainer. The small box is shown again and the close button
                // hidden, and the controller gets setisclicks(false). The else branch reverses
                // each step.
                if (isPptInMainView) {
                    videoContainer.addView(pptView);
                    pptContainer.addView(playerView);
                    baijiayunVideoLayout.setVisibility(View.VISIBLE);
                    closeVideoButton.setVisibility(View.GONE);
                    mediaController.setisclicks(false);
                    isPptInMainView = false;
                } else {
                    pptContainer.addView(pptView);
                    videoContainer.addView(playerView);
                    closeVideoButton.setVisibility(View.VISIBLE);
                    mediaController.setisclicks(true);
                    isPptInMainView = true;
                }
                break;
            case R.id.close_baijiayun_video://关闭视频
                // Only hides the box; nothing here pauses the player or detaches its view.
                showVideo = false;
                baijiayunVideoLayout.setVisibility(View.GONE);
                break;
            case R.id.text_act_chat_room://回放不支持留言
                ToastUtils.makeText(activityContext, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                break;
            case R.id.text_chatroom:
                // Switching tabs swaps the two tab colors and the visibility of showChatLayout and
                // chatroomFrame; the handout tab mirrors this.
                chatRoomTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                handoutsTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                showChatLayout.setVisibility(View.VISIBLE);
                chatroomFrame.setVisibility(View.GONE);
                break;
            case R.id.text_handouts:
                chatRoomTab.setTextColor(getResources().getColor(R.color.gb3b3b3));
                handoutsTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
                showChatLayout.setVisibility(View.GONE);
                chatroomFrame.setVisibility(View.VISIBLE);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // The fragment is created once, with the channel, title, kejian URL and tag 10,
                // and added to chatroom_frame. Later clicks only show the existing instance.
                if (handOutFragment == null) {
                    handOutFragment = new HandOutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("kpid", channelNumber);
                    bundle.putString("title", videoTitle);
                    bundle.putString("kejianurl", kejianUrl);
                    bundle.putInt("tag", 10);
                    handOutFragment.setArguments(bundle);
                    ft.add(R.id.chatroom_frame, handOutFragment);
                } else {
                    ft.show(handOutFragment);
                }

                ft.commit();
                break;
            default:
                break;
        }
    }

    /**
     * 退出房间
     */
    private void quitRoom() {
        // Called from onDestroy. It does nothing when no room was ever created, for example when
        // initViews never ran.
        PBRoom room = playbackRoom;
        if (room != null && room.getCurrentUser() != null) {
            playbackRoom.quitRoom();
        }
        if (playbackRoom != null) {
            playbackRoom.quitRoom();
        }
    }

    /**
     * 点击返回
     */
    @Override
    public void onBackPressed() {
        // isFinishing follows the controller's lock state, so Back is ignored entirely while the
        // controller is locked.
        if (isFinishing) {
            return;
        }
        // Back first leaves fullscreen. Outside fullscreen it closes the screen directly only when
        // leaving is allowed, and shows the rating dialog otherwise.
        if (videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (leaveConfirmed && canLeave) {
            super.onBackPressed();
        } else {
            showEvaluateDialog();
        }
    }

    /**
     * 进入房间
     */
    private void createPlaybackRoom() {
        // Builds the room in the same two ways as the first step of initPlayer, from downloaded
        // models or from roomId, sessionId and token. It neither binds a player nor enters the
        // room.
        if (isLocal) {
            DownloadModel videoDownloadModel = new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class);
            DownloadModel signalDownloadModel = new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class);
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoDownloadModel, signalDownloadModel);
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, roomId, sessionId, token);
        }
    }

    /**
     * 评价对话框
     */
    private void showEvaluateDialog() {
        // A centered dialog that fills the width, with a transparent decor view and no padding.
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);//消除边距
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons set the two flags before calling onBackPressed, so the nested call
                // falls through to super and closes the screen.
                leaveConfirmed = true;
                canLeave = true;
                onBackPressed();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating button also starts LiveEvaluationActivity with the module, course id,
                // live type "2" and channel as video id before leaving.
                leaveConfirmed = true;
                canLeave = true;
                startActivity(new Intent(activityContext, LiveEvaluationActivity.class)
                        .putExtra("module", module).putExtra("courseId", course.getId())
                        .putExtra("liveType", "2").putExtra("videoid", channelNumber)
                );
                onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 分享
     */
    private void showShareDialog() {
        new CallDialogHelper().showCallDialog(this);
    }

    /**
     * 按视频宽高比调整顶部布局高度
     */
    private void adjustVideoHeight() {

        ViewGroup.LayoutParams layoutParams = topLayout.getLayoutParams();
        // Height follows the screen width at the 320:180 ratio, using integer division: on a
        // screen 1080 pixels wide, 1080 × 180 / 320 = 194400 / 320 = 607 pixels, with 607.5
        // truncated.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * videoHeight / videoWidth;
        topLayout.setLayoutParams(layoutParams);
    }

    private void initPlayer() {
        // An empty token is replaced by a fixed literal before the room is built.
        if (TextUtils.isEmpty(token)) {
            token = "test12345678";
        }
        // Every call builds a new room and a new player. enterRoom quits the previous room before
        // calling here.
        if (isLocal) {
            DownloadModel videoDownloadModel = new Gson().fromJson(getIntent().getStringExtra("videoDownloadModel"), DownloadModel.class);
            DownloadModel signalDownloadModel = new Gson().fromJson(getIntent().getStringExtra("signalDownloadModel"), DownloadModel.class);
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, videoDownloadModel, signalDownloadModel);
        } else {
            playbackRoom = BJYPlayerSDK.newPlaybackRoom(this, roomId, sessionId, token);
        }
        BJLog.e("Enter", "enter room " + System.currentTimeMillis());
        if (isLocal) {
            // The local player has break-point play on and the streamed one has it off. Both
            // prefer the definitions in the order 1080P, 720P, SHD, HD, SD, and both are given
            // this activity's lifecycle.
            videoPlayer = new VideoPlayerFactory.Builder()
                    .setSupportLooping(false)
                    .setSupportBackgroundAudio(false)
                    .setSupportBreakPointPlay(true)//断点 -- 实现回放的视频进度保存和继续播放
                    .setContext(this)
                    .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                        {
                            add(VideoDefinition._1080P);
                            add(VideoDefinition._720P);
                            add(VideoDefinition.SHD);
                            add(VideoDefinition.HD);
                            add(VideoDefinition.SD);
                        }
                    })
                    .setLifecycle(getLifecycle())
                    .build();
        } else {
            videoPlayer = new VideoPlayerFactory.Builder()
                    .setSupportLooping(false)
                    .setSupportBackgroundAudio(false)
                    .setSupportBreakPointPlay(false)
                    .setContext(this)
                    .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                        {
                            add(VideoDefinition._1080P);
                            add(VideoDefinition._720P);
                            add(VideoDefinition.SHD);
                            add(VideoDefinition.HD);
                            add(VideoDefinition.SD);
                        }
                    })
                    .setLifecycle(getLifecycle())
                    .build();
        }

        // Streamed playback starts at seekPosition, the server position copied in by message 4882;
        // local playback does not seek here.
        if (!isLocal && videoPlayer != null) {
            videoPlayer.seek(seekPosition); // 从上次的观看进度继续播放
        }
        //播放进度监听
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int position, int duration) {
                //更新进度条和时间显示
                mediaController.seekTargetPosition = position * 1000;
                mediaController.duration = duration * 1000;
                mediaController.seekBar.setMax(duration);
                mediaController.seekBar.setProgress(position);
                mediaController.nowTimeTextView.setText(formatTime(position));
                mediaController.allTimeTextView.setText(formatTime(duration));
                // playTime is what message 2748 uploads.
                playTime = position;
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                // On completion the controls hide and the replay panel appears. isPlaying is true
                // only for STATE_STARTED, so any other status stops the 2748 upload.
                if (playerStatus == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    mediaController.controllerLayout.setVisibility(View.GONE);
                    mediaController.showReplayPanel(0);
                }
                if (playerStatus == PlayerStatus.STATE_STARTED) {
                    isPlaying = true;
                } else {
                    isPlaying = false;
                }
            }
        });
        // The player is bound to the room and to the controller before enterRoom is called.
        playbackRoom.bindPlayer(videoPlayer);//这里需要绑定控制器mediaController
        mediaController.setPlayer(videoPlayer);
        playbackRoom.enterRoom(this);
        //学习时长和学习进度，刚初始化就开启定时器
        if (!isLocal) {
            // Created only once, so a later initPlayer call from enterRoom leaves the running
            // timer in place.
            if (videoPlayer != null && watchRecorder == null) {
                watchRecorder = new StudyRecordTimer(this);
                watchRecorder.setCourse(course);
                watchRecorder.startTimer(watchTask);
            }
        }
        // Each call attaches a new PPTView to the room and puts it in pptContainer. playerView,
        // the layout's own view, is bound to the player and moved into videoContainer, which
        // matches the starting value true of isPptInMainView.
        pptView = new PPTView(activityContext);
        pptView.setBackgroundColor(getResources().getColor(com.baijiayun.blive.R.color.white));
        pptView.attachRoom(playbackRoom);
        pptContainer.addView(pptView);
        playerView = (BJYPlayerView) findViewById(R.id.playerView);
        playerView.setAspectRatio(AspectRatio.AspectRatio_FILL_PARENT);
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(1);
        videoContainer.removeAllViews();
        videoContainer.addView(playerView);

    }

    @Override
    public void setupStatusBar() {
        LoginUtils.setStatusBarDarkFont(this, false);
        LoginUtils.setStatusBarTransparent(this);
    }


    /**
     * 暂停播放
     */
    public void pausePlayback() {
        // Also resets the controller's button to the play icon. Nothing happens before the player
        // exists.
        if (videoPlayer != null) {
            videoPlayer.pause();
            mediaController.playButton.setImageResource(R.mipmap.zhanshi_icon_play);
        }

    }

    /**
     * 未在播放时恢复播放
     */

    public void resumePlayback() {

        // Plays only when the player is not already playing, and then swaps the button to the
        // pause icon.
        if (null != videoPlayer) {
            if (!videoPlayer.isPlaying()) {
                videoPlayer.play();
                mediaController.playButton.setImageResource(R.drawable.zhanshi_icon_pause);
            }

        }
    }

    /**
     * 过滤掉用户ID为"6"的消息后刷新列表
     */
    private void filterAndUpdate(ChatMessageAdapter chatMessageAdapter, List<IMessageModel> iMessageModels) {
        // Removes entries in place from the list the chat observable delivered. After a removal, i
        // steps back so the element that shifted into slot i is checked too: removing index 2
        // makes the old index 3 the new index 2, and that is checked next.
        for (int i = 0; i < iMessageModels.size(); i++) {
            if (TextUtils.equals("6", iMessageModels.get(i).getFrom().getUserId())) {
                iMessageModels.remove(i);
                i--;
            }
        }
        // The filtered list is then passed to the adapter, which copies it into its own list.
        if (chatMessageAdapter != null) {
            chatMessageAdapter.updateMessages(iMessageModels);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Wires the controller and the views. For streamed playback it then calls enterRoom, which
        // builds the player and the room, or shows a toast when the room id or token is missing;
        // local playback calls initPlayer directly.
        mediaController = (BJYReplayMediaController) findViewById(R.id.videocontroller);
        appStatusView = findViewById(R.id.appstatus);
        topLayout = findViewById(R.id.toplayout);
        mediaController.setParentLayout(topLayout);

        mediaController.setOnPPPTandVideoListener(this);
        mediaController.setShareListener(this);
        // Only streamed playback listens for network changes, so local playback never updates
        // isWifi this way.
        if (!isLocal) {
            mediaController.setNetWorkChangeListener(this);
        }
        mediaController.setOnDownloadListener(this);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setTitle(videoTitle);
        mediaController.setVodId(liveRoomId);
        mediaController.setLocal(isLocal);
        mediaController.hideShareView();
        showChatLayout = findViewById(R.id.show_chat_layout);
        pptContainer = (FrameLayout) findViewById(R.id.pptframelayout);
        fullscreenContainer = (FrameLayout) findViewById(R.id.fullscreenframelayout);
        videoContainer = (FrameLayout) findViewById(R.id.videoframelayout);
        bottomLayout = findViewById(R.id.bottomlayout);
        baijiayunVideoLayout = findViewById(R.id.baijiayun_video_layout);
        closeVideoButton = (ImageButton) findViewById(R.id.close_baijiayun_video);
        chatListView = (ListView) findViewById(R.id.listview);
        chatRoomTab = (TextView) findViewById(R.id.text_chatroom);
        handoutsTab = (TextView) findViewById(R.id.text_handouts);
        chatroomFrame = (FrameLayout) findViewById(R.id.chatroom_frame);

        handoutsTab.setOnClickListener(this);
        chatRoomTab.setOnClickListener(this);
        findViewById(R.id.btn_referm).setOnClickListener(this);
        closeVideoButton.setOnClickListener(this);
        actChatRoomText = (TextView) findViewById(R.id.text_act_chat_room);
        actChatRoomText.setOnClickListener(this);
        if (!isLocal) {
            if (!TextUtils.isEmpty(liveRoomId) && !TextUtils.isEmpty(liveToken)) {
                enterRoom(liveRoomId, liveToken, defaultDefinition, true);
            } else {
                ToastUtils.makeText(this, "视频剪辑中，稍后再试!", Toast.LENGTH_LONG).show();
            }
        } else {
            initPlayer();
        }

        // Runs after topLayout is found, resizing it to the fixed video ratio.
        adjustVideoHeight();
        emptyChatText = (EmojiconTextView) findViewById(R.id.listView_act_chat_room_emtpy);
        // The empty-list text ends with the sixth emoji from LiveTextConfig.
        emptyChatText.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        chatListView.setEmptyView(emptyChatText);
        // Must run after the room is created above. When no room exists, because the id or token
        // was missing, it does nothing and the list stays empty.
        initChatList();
        mediaController.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller's orientationFlag serves as this button's play state: 0 means
                // playing, so a tap pauses and sets 1; 1 resumes and sets 0. Any other value is
                // ignored.
                if (mediaController.orientationFlag == 0) {
                    pausePlayback();
                    mediaController.orientationFlag = 1;
                } else if (mediaController.orientationFlag == 1) {
                    resumePlayback();
                    mediaController.orientationFlag = 0;

                    if (pendingResume) {
                        createPlaybackRoom();
                        pendingResume = false;
                    }
                }
            }
        });
        mediaController.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoPlayer != null) {
                    // The seek bar's max is set to the duration reported by the time listener, so
                    // progress is in the same units the player's seek receives.
                    int progress = seekBar.getProgress();
                    seekProgress = progress;
                    videoPlayer.seek(progress);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Bottom means the last item is visible. For example, first 40 plus visible 10
                // equals total 50, which sets true. An empty list sets false.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isAtBottom = true;
                } else {
                    isAtBottom = false;
                }
            }
        });
        findViewById(R.id.changepptvideo).setOnClickListener(this);
        // Local playback hides the chat input box.
        if (isLocal) {
            findViewById(R.id.bjy_chat_input_box_ll).setVisibility(View.GONE);
        }
    }


    private void initChatList() {
        // Subscribes to the room's chat changes on the main thread, and each emission is filtered
        // and pushed into a fresh adapter. The subscription is kept in chatSubscription so that
        // onDestroy can dispose it, and scrollTask is started here.
        if (playbackRoom != null) {
            final ChatMessageAdapter chatMessageAdapter = new ChatMessageAdapter(this);
            chatListView.setAdapter(chatMessageAdapter);
            chatSubscription = playbackRoom.getChatVM().getObservableOfNotifyDataChange()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(iMessageModels -> filterAndUpdate(chatMessageAdapter, iMessageModels));
            chatListView.setSelection(chatListView.getBottom());
            uiHandler.post(scrollTask);

        }
    }

    /**
     * Reposts itself every 150 ms for the life of the activity. While isAtBottom is true it keeps
     * the list at its end, so arriving messages stay in view. onDestroy's
     * removeCallbacksAndMessages stops it.
     */
    private Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (isAtBottom)
                chatListView.setSelection(chatListView.getBottom());
            uiHandler.postDelayed(scrollTask, 150);
        }
    };

    /**
     * Holds its own copy of the messages, which is replaced completely on each update.
     */
    public class ChatMessageAdapter extends BaseAdapter {

        private List<IMessageModel> messages = new ArrayList<>();
        private Context context;

        public ChatMessageAdapter(Context context) {
            this.context = context;
        }

        public void updateMessages(List<IMessageModel> messages) {
            // Lists of 300 or more are cut to their newest 200 by clearing the front of the
            // caller's list. For example, with 350 messages subList(0, 150) is cleared, leaving
            // 200. Below 300, nothing is dropped.
            if (messages.size() >= 300) {
                messages.subList(0, messages.size() - 200).clear();
            }

            this.messages.clear();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when no recycled view exists; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_baijiayun_replaychat_item, null);
                holder = new ViewHolder();
                holder.avatarView = (CircleNetworkImage) convertView.findViewById(
                        R.id.icon_left_list_chat_item);
                holder.contentView = (EmojiconTextView) convertView.findViewById(
                        R.id.tvContent_left_list_chat_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            IMessageModel item = (IMessageModel) getItem(position);

            holder.avatarView.setImageUrl(item.getFrom().getAvatar(), App.imageLoader);
            holder.avatarView.setDefaultImageResId(R.mipmap.logo_default);
            holder.avatarView.setErrorImageResId(R.mipmap.logo_default);
            String name = item.getFrom().getName();
            // Names that DateStringUtils treats as phone numbers are masked with argument 4 before
            // display. The shown name then prefixes the content, followed by a full-width colon.
            if (DateStringUtils.isValidPhone(name)) {
                name = DateStringUtils.maskPhone(item.getFrom().getName(), 4);
            }
            SpannableString message = new SpannableString(name + "：" + item.getContent());

            // The host check uses the unmasked name. The color span covers the shown name plus the
            // colon, length + 1 characters: g3880e6 for names containing 主持人, gb3b3b3 otherwise.
            if (item.getFrom().getName().indexOf("主持人") != -1) {
                message.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.g3880e6)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                message.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gb3b3b3)), 0, name.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            holder.contentView.setText(message);

            return convertView;
        }

        class ViewHolder {
            public CircleNetworkImage avatarView;
            public EmojiconTextView contentView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Disables the record timer and the position reporter without releasing them, and stops
        // chatHelper. onResume turns each back on, and the flag checks make every toggle happen
        // only on a real change of state.
        if (watchRecorder != null && watchRecorder.isEnabled()) {
            watchRecorder.setEnabled(false);
        }

        if (chatHelper != null) {
            chatHelper.stop();
        }
        if (playbackReporter != null && playbackReporter.isReportEnabled()) {
            playbackReporter.setReportEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (watchRecorder != null && !watchRecorder.isEnabled()) {
            watchRecorder.setEnabled(true);
        }
        // Study time resumes for every module that counts it, as onPause stops it for all of them.
        if (chatHelper != null) {
            chatHelper.resume();
        }
        if (playbackReporter != null && !playbackReporter.isReportEnabled()) {
            playbackReporter.setReportEnabled(true);
        }
    }

    /**
     * Example: 3725 seconds gives second2 = 3725 % 3600 = 125, hour 1, minute 2 and seconds 5, so
     * "01:02:05". Hours are not capped, so 360000 seconds gives "100:00:00".
     */
    private String formatTime(int second) {
        int hour;
        int minute;
        int second2;
        second2 = second % 3600;
        hour = second / 3600;
        minute = second2 / 60;
        second2 = second2 % 60;
        return String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second2);
    }

    /**
     * Set by updateWifiState before downloads and by onNetworkChanged from the controller, then
     * passed to both download calls.
     */
    private boolean isWifi;

    /**
     * 更新Wifi状态
     */
    private void updateWifiState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is Wi-Fi; having no network counts as not
        // Wi-Fi.
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        } else {
            isWifi = false;
        }
    }

    /**
     * 检测网络
     *
     * @return boolean
     */
    private boolean checkNetwork() {
        // Returns false at once while the dialog is still open. Confirm opens the system settings
        // and leaves this activity open with nothing retried, and cancel finishes it.
        if (NetworkUtils.isNetworkConnected(BJYReplayChatRoomActivity.this)) {
            return true;
        } else {
            showTwoButtonDialog(getString(R.string.app_alert), getString(R.string.app_no_network),
                    getString(R.string.app_confirm), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int button, View holder) {
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(R.string.app_cancel), new ButtonDialog.ButtonClickCallback() {
                        @Override
                        public void onClick(int button, View holder) {
                            finish();
                        }
                    });
            return false;
        }
    }

    /**
     * Follows the controller's lock state through onLockChanged; onBackPressed ignores Back while
     * it is true.
     */
    private boolean isFinishing = false;

    @Override
    public void onScreenCutChanged(boolean isPpt, boolean isFullScreen) {
        // Four layouts are possible. Slides in the main area: fullscreen puts the video in
        // fullscreenContainer, otherwise the video goes to the small box, the close button shows
        // and showVideo becomes true. Video in the main area: fullscreen puts the slides in
        // fullscreenContainer, otherwise the slides go to the small box and the close button
        // hides. Unlike onScaleChanged, this leaves bottomLayout and the status view alone.
        isPptInMainView = isPpt;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();

        if (isPptInMainView) {
            if (isFullScreen) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);

            } else {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
                showVideo = true;
                closeVideoButton.setVisibility(View.VISIBLE);
                fullscreenContainer.setVisibility(View.GONE);
            }
        } else {
            if (isFullScreen) {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
                fullscreenContainer.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
                closeVideoButton.setVisibility(View.GONE);
                fullscreenContainer.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isWifi) {
        // Stores the connection type reported by the controller for the next download.
        this.isWifi = isWifi;
    }

    @Override
    public void onScaleChanged(boolean isFullScreen, boolean isPpt) {
        // Places the views like onScreenCutChanged, but also hides bottomLayout and the status
        // view in fullscreen and shows them again on return.
        isPptInMainView = isPpt;
        fullscreenContainer.removeAllViews();
        pptContainer.removeAllViews();
        videoContainer.removeAllViews();

        if (isFullScreen) {
            if (isPpt) {
                pptContainer.addView(pptView);
                fullscreenContainer.addView(playerView);
            } else {
                fullscreenContainer.addView(pptView);
                pptContainer.addView(playerView);
            }
            fullscreenContainer.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            appStatusView.setVisibility(View.GONE);
        } else {
            if (isPpt) {
                pptContainer.addView(pptView);
                videoContainer.addView(playerView);
                closeVideoButton.setVisibility(View.VISIBLE);
            } else {
                videoContainer.addView(pptView);
                pptContainer.addView(playerView);
                // The small box holds the slides in this case, so it is shown again even after the
                // close button hid it.
                baijiayunVideoLayout.setVisibility(View.VISIBLE);
                closeVideoButton.setVisibility(View.GONE);
            }
            fullscreenContainer.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            appStatusView.setVisibility(View.VISIBLE);
        }
    }

    public void enterRoom(String id, String newToken, String defaultDefinition, boolean flag) {

        // Quits any existing room, then parses the id and the third argument as longs. Non-numeric
        // strings throw NumberFormatException here, outside the try, while errors from initPlayer
        // are printed and swallowed, leaving the screen without a working player. For example,
        // "12345" and "0" give roomId 12345 and sessionId 0.
        PBRoom room = playbackRoom;
        if (room != null) {
            room.quitRoom();
        }
        roomId = Long.parseLong(id);
        sessionId = Long.parseLong(defaultDefinition);
        token = newToken;
        try {
            initPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        isFinishing = isLocked;
    }


    @Override
    public void onHandlerMessage(Message msg) {
        // The base handler runs first, and then this switch runs for the same message.
        super.onHandlerMessage(msg);

        switch (msg.what) {
            // Shows the text from msg.obj, then closes every activity and exits the process.
            case 1000://提示后关闭所有页面并退出
                showMessageDialog(String.valueOf(msg.obj));
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
            case 4882://已获取上次观看进度
                // Message 4882 is sent once the last-position request has answered or failed. This
                // happens on success, and on parse and network errors, where lastPlayPosition stays 0.
                seekPosition = lastPlayPosition;
                initViews();
                CourseOpener.open(activityContext, uiHandler, "2", course.getId(), module, channelNumber);
                break;
            case 4886://是否可直接退出
                // msg.obj must be a Boolean; any other type throws ClassCastException here.
                canLeave = (Boolean) msg.obj;
                break;
            case 2748:
                //定时上传回放播放时长
                if (TextUtils.isEmpty(channelNumber) || TextUtils.isEmpty(module) || playTime < 1L || !isPlaying)
                    return;
                String time = String.valueOf(playTime);
                setResult(RESULT_OK);
                try {
                    playbackReporter.reportLivePosition(channelNumber, time, module, liveParameters.getLivetype(), videoTitle, course.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Every code not listed above closes all activities and exits, so any new message sent
            // to uiHandler needs its own case.
            default:
                App.finishAllActivities();
                ProcessKiller.exitApp();
                break;
        }
    }

    /**
     * 定时上报播放记录
     */
    private TimerTask positionTask = new TimerTask() {
        // Only posts 2748, so the upload and its reads of playTime and isPlaying run on the
        // handler's thread.
        @Override
        public void run() {
            uiHandler.obtainMessage(2748).sendToTarget();
        }
    };
    /**
     * 课程进度记录在几分几秒
     */
    private int lastPlayPosition;//秒
    /**
     * 开始播放的位置
     */
    private int seekPosition;
    /**
     * 获取课程上次观看进度
     */
    private void fetchLastPlayPosition() {
        // Holds at most four keys; the uid comes from the stored account, and code is added only
        // when channelNumber is non-empty.
        HashMap<String, String> fetchLastPlayPositionRequestBody = new HashMap<>(6);
        fetchLastPlayPositionRequestBody.put("uid", App.loadAccount(activityContext).getUid());
        fetchLastPlayPositionRequestBody.put("type", module);
        fetchLastPlayPositionRequestBody.put("courseid", courseId);
        if (!TextUtils.isEmpty(channelNumber)) {
            fetchLastPlayPositionRequestBody.put("code", channelNumber);
        }
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/getlastplayposition",
                "【直播】获取用户观看最后的位置", fetchLastPlayPositionRequestBody, info -> {
                    try {
                        JSONObject infoJson = new JSONObject(info);
                        int errcode = infoJson.optInt("errcode");
                        String errmsg = infoJson.optString("errmsg");
                        lastPlayPosition = 0;
                        if (errcode == 0) {//获取成功
                            // optInt yields 0 when the lastposition key is missing, so playback
                            // then starts from the beginning.
                            lastPlayPosition = infoJson.optInt("lastposition");
                            infoJson.optString("unitid");
                        } else {
                            // A non-zero errcode only logs errmsg, and the position stays 0.
                            Logger.logError(activityContext.getClass().getSimpleName(), "-----getLastPlayPosition 错误信息：" + errmsg + "-------");
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON shows an unknown-error toast.
                        Toast.makeText(activityContext, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // This is sent after both success and parse failure, so the screen still opens
                    // from position 0 when the response is malformed; a network error does the same.
                    uiHandler.sendEmptyMessage(4882);
                }, error -> {
                    // A network error shows a toast and still posts 4882, so the screen opens from
                    // position 0.
                    Toast.makeText(activityContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                    uiHandler.sendEmptyMessage(4882);
                });
    }

}
