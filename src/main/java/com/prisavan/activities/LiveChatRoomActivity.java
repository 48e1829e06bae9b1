/*
 * Plays a course video, either a live stream or a replay, in an ExoVideoView above a ViewPager
 * that holds a chat page and, for replays only, a handout page. handleIntent reads the intent
 * extras, configures the player and requests the user's nickname. That response, or its failure,
 * builds the pages and, for replays, starts study-record polling and position reporting. Later
 * steps run through uiHandler message codes: 16 and 4882 start playback, 17 drives the start
 * countdown, 2 reports the position and 4886 sets whether leaving is confirmed. Lifecycle
 * callbacks pause and resume the timers, and once playback has begun a back press may open an
 * evaluation dialog.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.VideoBatchCacheHelper;
import app.download.CoursewareCacheHelper;

import com.prisavan.App;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.bean.LiveParametersV2;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.StudyTimeDeductTask;
import com.prisavan.utils.ShareHelper;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.CourseOpener;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan.zhanshi.fragment.ChatFragment;
import com.prisavan_health.R;
import com.google.gson.Gson;

import dialog.DownloadChoiceDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 聊天室界面
 */
public class LiveChatRoomActivity extends VideoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoViewListener {

    /* 播放器相关 */
    private Integer definition;
    /**
     * The player for both live and replay. The activity registers itself as its listener, and
     * later code reads the download URL, title, definition and current position from it.
     */
    private ExoVideoView videoView;
    private View statusBarView;

    /**
     * 定时任务管理器
     */
    private StudyRecordTimer statusPoller;
    /**
     * Created only when module is not "25". It is cancelled in onPause and onDestroy, and onResume
     * restarts it only while isPlaying is true.
     */
    private StudyTimeDeductTask interactionManager;
    /**
     * Created only in initServices, which runs for replays. Its task is countdownTask, which posts
     * message 2 so that the position is reported on the handler.
     */
    private VideoPositionReporter watchRecorder;

    /**
     * 视频相关信息
     */
    private LiveParametersV2 liveParams;
    /**
     * Last player position in milliseconds, refreshed on each message 2. While it is 1 or less,
     * playback resumes from the position that message 4882 stored instead.
     */
    private long playbackPosition = 0;
    /**
     * The chained assignment starts both flags at false. canEvaluate turns true at the first
     * PLAYING state. leaveConfirmed is set by the dialog buttons or by message 4886.
     */
    private Boolean leaveConfirmed, canEvaluate = leaveConfirmed = false;
    /**
     * Milliseconds from now until liveStartTime. It is recomputed on every countdown tick, and
     * zero or a negative value means the start time has passed.
     */
    private long countdownMillis;

    /**
     * 课程信息
     */
    private String channelNumber, module, title, roomId, icon, liveStartTime, nickName;
    private HomeSelectCourse.CourseListBean course; // 用于存储课程的对象，作为聊天室课程携带的参数
    private boolean isPlaying = false, isLive = false, isPreview = false; // 当前是否正在播放

    /* 关键控件 */
    private TextView chatTextView, handoutsTextView;
    private View chooseButton;
    private ViewPager viewPager;
    /**
     * Chat is always at index 0, and the handout page, for replays only, is at index 1. onClick
     * and onPageSelected depend on this order.
     */
    private List<Fragment> fragments;


    /**
     * Checks run in order: a locked player ignores back, and landscape leaves fullscreen first.
     * Then the activity closes directly if leaving was confirmed or playback never began;
     * otherwise the evaluation dialog opens, and its buttons set leaveConfirmed and call this
     * method again so the second pass closes.
     */
    @Override
    public void onBackPressed() {
        if (videoView.getIsLock()) {
            return;
        }
        if (videoView != null && videoView.isInLandscape()) {
            videoView.setFullscreenState(true);
        } else if (leaveConfirmed || !canEvaluate) {
            super.onBackPressed();
        } else {
            showEvaluateDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_chat_room);
        // initViews must run before handleIntent, which uses videoView and chooseButton.
        // handleIntent must set course before course.getId() is read on the next line.
        initViews();
        handleIntent(getIntent()); // 解析传入参数
        CourseOpener.open(activityContext, uiHandler, "2", course.getId(), module, channelNumber);
    }

    @Override
    protected void onDestroy() {
        // Stops all three timers and removes pending handler messages, so a queued countdown (17)
        // or report (2) is not handled after destroy.
        super.onDestroy();
        // 清理所有定时器
        if (statusPoller != null) {
            statusPoller.stopTimer();
        }
        if (watchRecorder != null) {
            watchRecorder.cancel();
        }
        if (interactionManager != null) {
            interactionManager.cancel();
        }
        // 释放Handler
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 暂停定时任务
        if (statusPoller != null && statusPoller.isEnabled()) {
            statusPoller.setEnabled(false);
        }
        if (watchRecorder != null && watchRecorder.isRunning()) {
            watchRecorder.setRunning(false);
        }
        // 清理互动任务
        if (interactionManager != null) {
            interactionManager.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 恢复互动任务（如果需要）
        if (interactionManager != null && isPlaying) {
            interactionManager.start();
        }
        // 恢复定时任务
        if (statusPoller != null && !statusPoller.isEnabled()) {
            statusPoller.setEnabled(true);
        }
        if (watchRecorder != null && !watchRecorder.isRunning()) {
            watchRecorder.setRunning(true);
        }
    }

    /**
     * 处理页面传递参数
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            channelNumber = intent.getStringExtra("channelnumber");
            module = intent.getStringExtra("module");
            isPreview = intent.getBooleanExtra("isLivePreview", false);
            String courseId = intent.getStringExtra("courseId");
            String courseName = intent.getStringExtra("courseName");
            Gson gson = new Gson();
            String params = intent.getStringExtra("liveParameters");
            // Gson returns null for a null string, so a missing extra falls through to the
            // unknown_error toast below.
            liveParams = gson.fromJson(params, LiveParametersV2.class);
            if (TextUtils.isEmpty(courseId)) {
                // 如果course_id为空，直接获取缓存中的course对象
                course = App.getInstance().selectedCourse;
            } else {
                // 如果course_id不为空，则声明一个新的对象，对该对象进行赋值，以方便后面参数的传递
                course = new HomeSelectCourse.CourseListBean();
                course.setId(courseId);
                if (TextUtils.isEmpty(courseName)) {
                    course.setTitle("直播聊天室");
                } else {
                    course.setTitle(courseName);
                }
            }
            // A preview starts polling at once with previewTask. For a replay, initServices later
            // stops this poller and replaces it with one running statusTask.
            if (isPreview) {
                // 如果是预览模式，使用专用预览定时器
                statusPoller = new StudyRecordTimer(this);
                statusPoller.setCourse(course);
                statusPoller.startTimer(previewTask);
            }

            if (!"25".equals(module)) {
                interactionManager = new StudyTimeDeductTask(this, module, course);
                interactionManager.setCourse(course);
            }
            if (liveParams != null) {
                // Any state other than "vod" counts as live, a null state included.
                isLive = !"vod".equals(liveParams.getState());
                title = liveParams.getTitle();
                if (TextUtils.isEmpty(title)) {
                    title = App.getInstance().selectedCourse.getTitle();
                }
                if (TextUtils.isEmpty(module)) {
                    module = liveParams.getLivetype();
                }
                roomId = liveParams.getTalkroomid();
                liveStartTime = liveParams.getLiveStartTime();
                // The choose button shows only for replays.
                chooseButton.setVisibility(isLive ? View.GONE : View.VISIBLE);
                // 配置视频播放器
                videoView.setCoverUrl(liveParams.getCover()).setLiveDefinition(isLive)
                        .setShareVisible(true).applySettings();
                if (isLive || isPreview) {
                    videoView.setDownloadVisible(false); // 直播不显示下载按钮
                } else {
                    videoView.setDownloadVisible(true); // 直播回放显示下载按钮
                }
                // The loading dialog stays up until the nickname flow or a handler message
                // dismisses it.
                showLoading(true);
                requestNickname(); // 请求聊天室用的基本信息
            } else {
                toastResource(R.string.unknown_error);
            }
        } else {
            toastResource(R.string.unknown_error);
        }
    }

    /**
     * 初始化基本状态
     */
    private void initChatPage() {
        // This runs after the nickname editor returns or the prompt is cancelled, so it reads the
        // nickname from stored user info rather than the empty value the server sent.
        nickName = App.getUserInfo(activityContext).getNickname(); // 获取用户昵称
        initFragments();
    }

    /**
     * Each time StudyRecordTimer runs it, this reports only when a channel and a module are set
     * and the player is playing, and it picks the live or replay report from isLive.
     */
    private TimerTask statusTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && isPlaying) {
                // 正常学习请求
                if (isLive) {
                    statusPoller.reportWatchLive(channelNumber, module);
                } else {
                    // 录播请求
                    statusPoller.reportWatchVod(channelNumber, module);
                }
            }
        }
    };

    // 预览模式下的专用任务
    private TimerTask previewTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) && isPlaying) {
                statusPoller.reportLivePreview(channelNumber, module); // 调用预览请求
            }
        }
    };

    /**
     * 初始化ViewPager
     */
    private void initFragments() {
        // 初始化服务
        initServices();
        fragments = new ArrayList<>();
        Fragment chatFragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLive", isLive);
        bundle.putBoolean("isLivePreview", isPreview);
        // liveParams is non-null here, since the nickname request that leads to this method is
        // sent only after handleIntent parsed it.
        bundle.putString("livesource", liveParams.getLivesource());
        bundle.putString("icon", icon);
        bundle.putString("liveNickName", nickName);
        bundle.putString("roomid", liveParams.getTalkroomid());
        bundle.putString("title", title);
        bundle.putString("channelnumber", channelNumber);
        bundle.putString("begintime", liveParams.getLiveStartTime());
        bundle.putString("endtime", liveParams.getLiveEndTime());
        chatFragment.setArguments(bundle);
        fragments.add(chatFragment);
        if (!isLive) {
            // 只有回课情况下，添加讲义
            Fragment handOutFragment = new HandOutFragment();
            Bundle handOutBundle = new Bundle();
            handOutBundle.putString("kpid", channelNumber);
            handOutBundle.putString("title", title);
            handOutBundle.putString("kejianurl", liveParams.getKejian());
            handOutBundle.putInt("tag", 10);
            handOutFragment.setArguments(handOutBundle);
            fragments.add(handOutFragment);
        }
        // A new adapter is set on each call, so running this again rebuilds both pages from the
        // fresh list.
        viewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * 初始化服务
     */
    private void initServices() {
        // For live, no poller or recorder is created here. Live polling starts in
        // startPlaybackOrCountdown once the countdown ends.
        if (isLive) { // 判断直播是否正在完善中
            showConfirmDialog("直播正在完善中，请耐心等待！", (dialog, which) -> finish());
        } else {
            // 初始化定时任务管理器
            if (statusPoller != null) {
                // Stops a preview poller started in handleIntent, so only one timer keeps
                // reporting.
                statusPoller.stopTimer();
            }
            statusPoller = new StudyRecordTimer(this);
            statusPoller.setCourse(course);
            statusPoller.startTimer(statusTask);
            watchRecorder = new VideoPositionReporter(this);
            watchRecorder.setCourse(course);
            watchRecorder.setTask(countdownTask);
            // The record request passes uiHandler, so any reply it sends arrives through
            // onHandlerMessage.
            CourseOpener.openRecord(activityContext, uiHandler, course.getId(), module, channelNumber);
        }
    }

    /***
     * 初始化基础控件
     */
    private void initViews() {
        statusBarView = findViewById(R.id.status_bar);
        videoView = findViewById(R.id.exo_video_player);
        videoView.setPlayerListener(this);// 设置事件监听
        // Whether sharing shows depends only on WxFunctionUtil.isFunctionEnabled(0).
        if (WxFunctionUtil.isFunctionEnabled(0)) {
            videoView.setShareVisible(false);//关闭课程页面的分享功能
        } else {
            videoView.setShareVisible(true);
        }
        chooseButton = findViewById(R.id.id_choose_btn);
        chatTextView = findViewById(R.id.chat_text);
        chatTextView.setOnClickListener(this);
        handoutsTextView = findViewById(R.id.handouts_text);
        handoutsTextView.setOnClickListener(this);
        viewPager = findViewById(R.id.container_vp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab colors in step when the user swipes instead of tapping a tab.
                updateTabColors(position == 0);
            }
        });
    }

    @Override
    public void setupStatusBar() {
        LoginUtils.setStatusBarStyle(this, false);
        LoginUtils.applyStatusBar(this);
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑昵称界面返回
        if (1792 == requestCode) {
            initChatPage(); // 刷新UI
        }
    }

    /**
     * 聊天室页面适配器
     */
    class ChatPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Reads the activity's fragments list at call time. getCount returns 0 while that list is
         * null, so an adapter set early shows no pages.
         */
        ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab positions follow the fragments order: chat is 0 and the handout page is 1.
        switch (v.getId()) {
            case R.id.chat_text:
                viewPager.setCurrentItem(0);
                updateTabColors(true);
                break;
            case R.id.handouts_text:
                viewPager.setCurrentItem(1);
                updateTabColors(false);
                break;
        }
    }

    /**
     * 更新切换Tab颜色
     */
    private void updateTabColors(boolean isChatSelected) {
        chatTextView.setTextColor(ContextCompat.getColor(LiveChatRoomActivity.this,
                isChatSelected ? R.color.theme_bar_title : R.color.gb3b3b3));
        handoutsTextView.setTextColor(ContextCompat.getColor(LiveChatRoomActivity.this,
                isChatSelected ? R.color.gb3b3b3 : R.color.theme_bar_title));
    }

    /**
     * 下载按钮回调
     */
    @Override
    public void onDownloadClicked(boolean hasWatchCache) {
        // The cache helper takes lists, so the single URL and title are wrapped. The URL list is
        // passed twice in the video call.
        final ArrayList<String> downloadUrl = new ArrayList<>();
        downloadUrl.add(videoView.getDownloadUrl());
        final ArrayList<String> title = new ArrayList<>();
        title.add(videoView.getTitle());
        try {
            DownloadChoiceDialog dialog = new DownloadChoiceDialog(LiveChatRoomActivity.this,
                    new DownloadChoiceDialog.DownloadChoiceCallback() {
                        @Override
                        public void onVideoDownload() {
                            VideoBatchCacheHelper.cacheVideos(LiveChatRoomActivity.this, true,
                                    downloadUrl, title, downloadUrl, course.getTitle(), module,
                                    "直播正式课", true, false);
                        }

                        @Override
                        public void onHandoutDownload() {
                            if (liveParams != null) {
                                CoursewareCacheHelper.cacheCourseware((BaseActivity) activityContext,
                                        liveParams.getKejian(), videoView.getTitle(),
                                        liveParams.getKejianId(), videoView.getTitle(), true);
                            }
                        }
                    });
            // The dialog is told whether the video and the courseware are already cached. Any
            // exception while building or showing it is only printed.
            dialog.showChoices(VideoBatchCacheHelper.isVideoCached(activityContext, videoView.getDownloadUrl(), false),
                    CoursewareCacheHelper.isCoursewareCached(activityContext, liveParams.getKejianId(), false),
                    videoView.getTitle(), liveParams.getKejian());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShare() {
        // Module "26" builds a link that adds the course id, course title and selected category,
        // and its share title includes the category and course names. Other modules share a
        // chat-room link built from room, channel and title. In both cases the replay uses a fixed
        // description, and live shares the title.
        if ("26".equals(module)) {
            String shareLink = "http://www.livecourse.example/live/h5liveDetailsView?cid=" + course.getId()
                    + "&channelnumber=" + channelNumber + "&roomid=" + roomId + "&coursename="
                    + course.getTitle() + "&livetitle=" + title + "&source=YTK" + "&categoryname="
                    + App.getInstance().selectedCategory.getTitle();
            String shareTitle;
            String shareContent;
            if (isLive) {
                shareTitle = "正在直播|" + App.getInstance().selectedCategory.getTitle() + "《" + course.getTitle() + "》";
                shareContent = title;
            } else {
                shareTitle = "直播回放|" + App.getInstance().selectedCategory.getTitle() + "《" + course.getTitle() + "》";
                shareContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }
            ShareHelper.showShareDialog(activityContext, shareLink, shareTitle, shareContent, R.mipmap.live_wx_share_logo);
        } else { //普通的分享逻辑
            String shareLink = "http://www.livecourse.example/weixin/chatroom?roomid=" + roomId + "&channelnumber="
                    + channelNumber + "&url=&source=YTK" + "&title=" + title;
            String shareTitle;
            String shareContent;
            if (isLive) {
                shareTitle = "正在直播-" + title;
                shareContent = title;
            } else {
                shareTitle = "直播回放-" + title;
                shareContent = "针对零基础学员的直播课程，互动式教学，真人在线直播。";
            }
            ShareHelper.showShareDialog(activityContext, shareLink, shareTitle, shareContent, R.mipmap.live_wx_share_logo);
        }
    }

    @Override
    public void onDefinitionSelected(int def) {
        // Re-requests the video parameters with the player's current definition. The reply (what
        // 16) reloads liveParams and plays again from playbackPosition.
        requestLiveParams(); // 重新获取视频地址
        ToastUtils.makeText(activityContext, "正在为您切换" + videoView.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onError2(int errorCode) {
        super.onError2(errorCode);
        // Closes the loading dialog so a failed request does not leave it on screen.
        dismissLoadingDialog();
    }

    /******************************
     * 网络请求数据相关
     ********************************/

    /**
     * 获取直播节点相关参数
     */
    private void requestLiveParams() {
        // The response arrives in onJsonSuccess with what 16.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUserInfo(activityContext).getUid());
        params.put("sessionid", App.getUserInfo(activityContext).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("definition", videoView.getDefinition()); // 设置视频清晰度
        requestApiFull(App.baseUrl + "/live/getvideocodebychannelnumber_v2",
                "【班级】读取直播节点相关参数_v2", params, 16,
                false, true);
    }

    /**
     * 获取用户昵称和头像
     */
    private void requestNickname() {
        // The response arrives in onJsonSuccess with what 4889. A failure reaches sendMessage with
        // type 4889.
        HashMap<String, String> params = new HashMap<>(6);
        params.put("uid", App.getUserInfo(activityContext).getUid());
        requestApiFull(App.baseUrl + "/live/getnickname_v2",
                "【直播】聊天室_获取昵称和头像", params,
                4889, false, false);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int what) {
        switch (what) {
            case 16:
                Gson gson = new Gson();
                // Replaces liveParams whole. Playback is then started through handler message 16
                // rather than directly.
                liveParams = gson.fromJson(json.toString(), LiveParametersV2.class);
                if (liveParams != null) {
                    uiHandler.obtainMessage(16).sendToTarget();
                } else {
                    toastResource(R.string.unknown_error);
                }
                break;
            case 4889:
                // optString returns an empty string for a missing key, so a response without
                // nickName takes the prompt branch.
                nickName = json.optString("nickName");
                icon = json.optString("icon");
                if (!TextUtils.isEmpty(icon)) {
                    App.getUserInfo(activityContext).setIcon(icon);
                }
                if (TextUtils.isEmpty(nickName)) {
                    // Both choices end in initChatPage, right away on cancel or after the editor
                    // returns with 1792, so the chat page is always built.
                    showTwoButtonDialog("温馨提示", "请先设置您的昵称~", "立即设置", (dialog, which) ->
                            startActivityForResult(new Intent(activityContext, ModifyNicknameActivity.class)
                                    .putExtra("title", "编辑昵称"), 1792), "取消", (dialog, which) ->
                            initChatPage());
                } else {
                    initFragments();
                }
                break;
            default:
                super.onJsonSuccess(json, what);
                break;
        }
    }

    /******************************
     * 页面生命周期回调
     ********************************/

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // Any state other than PLAYING clears isPlaying, which stops the timed status, preview and
        // position reports until playback resumes.
        isPlaying = state == ExoVideoView.PlaybackState.PLAYING;
        if (!canEvaluate && isPlaying) {
            canEvaluate = true; // 视频开始播放后,设为可评价
        }
    }

    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        // Landscape hides both the system status bar and the placeholder view. Portrait shows both
        // again.
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            LoginUtils.setStatusBarVisible(this, false);
            LoginUtils.applyStatusBar(LiveChatRoomActivity.this);
            statusBarView.setVisibility(View.GONE);
        } else {
            LoginUtils.setStatusBarVisible(this, true);
            statusBarView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 16:
            case 4882: {
                // Message 4882 carries the saved last position (ms) in arg1, kept in definition;
                // message 16 arrives after liveParams is reloaded and may come before it.
                if (4882 == msg.what) {
                    definition = msg.arg1;
                }
                dismissLoadingDialog(); // 请求视频参数关闭加载框
                // Resume position example: with playbackPosition 0 and definition 30000, playback
                // resumes at 30000. After a report sets playbackPosition to 120000, that value is
                // used. With definition still null, playbackPosition is used.
                videoView.playUrlResume(liveParams.getVideocode(), liveParams.getTitle(),
                        playbackPosition <= 1 && definition != null ? definition : playbackPosition); // 播放视频
                videoView.setChannelNumber(channelNumber);
            }
            break;
            case 17:
                startPlaybackOrCountdown();
                break;
            case 2:
                // The result is set to RESULT_OK on every report tick, so the caller sees it even
                // if playback stopped early.
                setResult(RESULT_OK);
                playbackPosition = videoView.getCurrentPosition();
                // 上报播放进度
                if (!TextUtils.isEmpty(channelNumber) && !TextUtils.isEmpty(module) &&
                        playbackPosition > 0 && isPlaying) {
                    // The position is sent in whole seconds: for example, 125400 ms becomes "125".
                    watchRecorder.reportVideoPosition(channelNumber,
                            String.valueOf(playbackPosition / 1000), module, title, course.getId());
                }
                break;
            case 4886:
                // msg.obj must hold a Boolean for this cast.
                leaveConfirmed = (Boolean) msg.obj;
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    /**
     * 执行播放或倒计时逻辑
     */
    private void startPlaybackOrCountdown() {
        // Worked case: a start one minute away gives 60000, which is over 1000, so the countdown
        // shows and message 17 comes back each second. Once the value is 1000 or less, negative
        // included, live mode is switched on and a fresh poller starts with statusTask.
        countdownMillis = DateStringUtils.getMillisBetween(DateStringUtils.currentDateTime(), liveStartTime);
        if (countdownMillis > 1000) {
            dismissLoadingDialog();
            startCountdown();
        } else {
            videoView.setLiveMode(true);
            // 初始化定时任务管理器
            if (statusPoller != null) {
                statusPoller.stopTimer();
            }
            statusPoller = new StudyRecordTimer(LiveChatRoomActivity.this);
            statusPoller.setCourse(course);
            statusPoller.startTimer(statusTask);
        }
    }


    /**
     * 定时触发播放进度上报
     */
    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * 评价弹框
     */
    private void showEvaluateDialog() {
        // Builds a full-width, centered dialog without a title. Both buttons set leaveConfirmed
        // before calling onBackPressed, so that call closes the activity instead of reopening this
        // dialog.
        Dialog dialog = new Dialog(this, R.style.dialog_style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            leaveConfirmed = true;
            onBackPressed();
            dialog.dismiss();
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            // The evaluation page gets the module, course id, channel and a fixed liveType of "2",
            // and then this activity closes.
            startActivity(new Intent(activityContext, LiveEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("courseId", course.getId())
                    .putExtra("liveType", "2")
                    .putExtra("videoid", channelNumber));
            // 跳转学习评价页面
            leaveConfirmed = true;
            onBackPressed();
            dialog.dismiss();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 刷新倒计时显示
     */
    private void startCountdown() {
        // splitDuration receives whole seconds: 60000 ms becomes 60.
        videoView.setLiveCountDownTxt(DateStringUtils.splitDuration(countdownMillis / 1000L));
        // Each tick re-posts 17, which calls startPlaybackOrCountdown again. This loop runs until
        // the start time is reached or onDestroy removes the message.
        uiHandler.sendEmptyMessageDelayed(17, 1000);
    }

    @Override
    protected void sendMessage(int type, int action, String error) {
        // Any failed request closes the loading dialog. When the nickname request fails, the chat
        // page is still built from the stored nickname.
        dismissLoadingDialog();
        switch (type) {
            case 4889:
                // 获取昵称失败时仍继续初始化
                initChatPage();
                break;
            default:
                super.sendMessage(type, action, error);
                break;
        }
    }
}
