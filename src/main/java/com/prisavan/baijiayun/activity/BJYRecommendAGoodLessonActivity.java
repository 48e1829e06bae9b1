/*
 * Plays a paid or trial course's videos with the BaiJiaYun player, beside a catalog page and a
 * handout page in a ViewPager. onCreate builds the views, player and fragments, starts the
 * study-time and position timers, and requests the lesson detail; its callback posts handler
 * message 2, which either picks a first-level entry directly (grade "1") or builds the catalog
 * tree and fetches child videos, restoring the cached group, child and last positions. Any chosen
 * video goes through loadVideoUrl, whose response (request code 775) yields a vid and token that
 * message 3 hands to the player. Trial viewing runs a one-second countdown that posts message 21
 * and, at zero, releases the player and shows the purchase dialog. The selected positions are
 * written back to an encrypted per-user, per-course preference file in onDestroy.
 */
package com.prisavan.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.constant.DownloadType;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.baijiayun.fragment.BJYRecommendAGoodLessonFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.RecommendAGoodLessonFirstLevelBean;
import com.prisavan.bean.RecommendAGoodLessonLowerBean;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginGuard;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ScreenUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import tree.ExpandableNode;
import dialog.DownloadChoiceDialog;
import studyrecord.StudyRecordManager;
import app.database.CourseCacheHelper;
import app.database.DownloadLauncher;

/**
 * Also acts as the media controller's download, replay, scale, share and network listener;
 * initPlayer registers this activity for each of those callbacks.
 */
public class BJYRecommendAGoodLessonActivity extends BaseActivity implements View.OnClickListener, BJYVideoMediaController.OnDownloadListener, BJYVideoMediaController.OnReplayListener, BJYVideoMediaController.OnScaleChangeListener, BJYVideoMediaController.ShareListener, BJYVideoMediaController.OnNetworkChangeListener {
    // 视频相关
    public BJYPlayerView playerView;                    // 视频播放器视图
    private IBJYVideoPlayer player;                     // 视频播放器
    private BJYVideoMediaController mediaController;    // 视频播放控制器
    private List<Fragment> fragments;                   // 目录和讲义的fragment的集合
    private LessonPagerAdapter pagerAdapter;            // 目录和讲义ViewPager的适配器
    private ViewPager viewPager;                        // 目录和讲义的ViewPager
    TextView timeText;                                  // 体验剩余时长
    TextView leftTitleText;                             // 体验时长标题
    private TextView consultText;                       // 咨询按钮
    private TextView handOutText;                       // 讲义
    private View handOutLine;                           // 讲义
    private TextView catalogText;                       // 目录
    private View catalogLine;                           // 目录
    private CheckBox collectionCheckBox;                // 收藏按钮
    private TextView buyText;                           // 购买按钮
    private View lowerLayout;                           // 播放结束时隐藏的布局
    private View bottomLayout;                          // 底部布局
    private LinearLayout buyLayout;                     // 未购买时显示的底部布局
    /**
     * Catalog depth: "1" is a flat list of first-level videos, "2" is chapter, then section, then
     * video, and "3" adds one more level. It starts from the intent and is replaced by the detail
     * response's grade whenever that value is non-empty.
     */
    private String grade;                               // 目录层级标识
    private String module;                              // 科目
    private String courseId;                            // 课程id
    private String productId;                           // 商品id
    private String videoId;                             // 视频id
    private String videoTitle;                          // 视频标题
    private String handOutUrl;                          // 讲义地址
    private String videoVid;                            // 第三方动态视频标识
    private String videoToken;                          // 第三方动态视频标识
    private String shareTitle;                          // 分享的标题
    private String shareUrl;                            // 分享的地址
    /**
     * Set only when the lesson is not bought, no free-card dialog is shown and some trial time
     * remains; it decides whether player pauses and starts stop or resume countdownTask.
     */
    boolean isTrial;                                    // 当前是否在试看
    /**
     * Starts true together with isTrial, so the first STATE_STARTED posts the countdown once; it
     * is cleared on each resume so repeated STARTED events don't queue a second countdown.
     */
    boolean trialPaused;                                // 试看倒计时是否已暂停
    public RecommendAGoodLessonFirstLevelBean lessonBean;                         // 课程详情的数据模型
    public List<ExpandableNode> treeNodes;              // 可展开树型数据模型集合
    /**
     * Read by onBackPressed; each selected video sets it from its isEvaluation value, true unless
     * that value is "0".
     */
    private boolean needEvaluate = false;               // true：返回时不再提示评价；false：返回时提示评价
    /**
     * Latches true on the first status change that leaves isPlaying true, and is never cleared, so
     * the evaluation prompt appears only after playback has actually begun.
     */
    private boolean hasStarted = false;                 // 播放器是否开始过播放
    private boolean isPushPage;                         // 是否是推送页面

    /**
     * Tracks the player status listener; recordTask reports study time only while this is true.
     */
    private boolean isPlaying = false;
    /**
     * Null until loadPlayPosition runs on the first message 2, which is also how message 2 knows
     * to read the cached positions only once.
     */
    private CipherSharedPreferences progressCache;       // 播放位置的缓存
    private VideoPositionReporter progressReporter;      // 上报播放记录
    private StudyRecordTimer playRecorder;               // 上报学习时长
    /**
     * Lets STATE_PREPARED treat only the first preparation specially, when the controller reports
     * a network pause.
     */
    private boolean firstPrepare = true;                 // 是否第一次准备完成
    /**
     * Last value read from player.getCurrentPosition() in message 1; only positive values are
     * reported.
     */
    private long playPosition = 0L;
    /**
     * Index into lessonBean.getFst() and the first segment of a tree node id such as "2_0_5".
     */
    private int groupPosition = 0;
    /**
     * Second segment of a tree node id; used by grade "2" and "3" catalogs.
     */
    private int childPosition = 0;
    /**
     * Third segment of a tree node id; only grade "3" catalogs use it.
     */
    private int lastPosition = 0;
    private MotionVideoData videoData = null;     // 视频信息的数据模型
    RelativeLayout freeWatchLayout;              // 试看剩余时长提示布局
    private RelativeLayout catalogLayout;        // 目录
    private RelativeLayout handOutLayout;        // 讲义
    private View videoLayout;                    // 视频播放器的母布局
    /**
     * Run by progressReporter; it only posts message 1, so reading the player position and
     * reporting it happen in onHandlerMessage on the handler's thread.
     */
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.sendEmptyMessage(1);
        }
    };
    /**
     * Run by playRecorder; reports watch time for the current video only while the player exists,
     * a video id is known and playback is in progress.
     */
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (player != null && (!TextUtils.isEmpty(videoId)) && isPlaying) {
                playRecorder.reportWatchVod(videoId, module);
            }
        }
    };

    /**
     * Back first leaves fullscreen; otherwise, once a video has started and it still asks for
     * evaluation, the evaluation dialog appears. Its leave button sets needEvaluate and calls back
     * in here, which then falls through to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if ((player != null) && (mediaController.isFullscreen())) {
            mediaController.setFullscreen(false);
        } else if (!needEvaluate && hasStarted) {
            showEvaluateDialog();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the consult, collect, buy and tab-switch clicks registered in bindViews.
        switch (v.getId()) {
            case R.id.zixun_tv:
                new CallDialogHelper().showCallDialog(BJYRecommendAGoodLessonActivity.this);
                break;
            case R.id.collection_cb:
                // Without a connection the box keeps its toggled state and only an error toast is
                // shown.
                if (NetworkUtils.isNetworkConnected(this)) {
                    // When App.isPaused is set, the toggle is undone and the login route is opened
                    // instead of calling the server.
                    if (App.isPaused) {
                        collectionCheckBox.setChecked(false);
                        LoginGuard.toLogin(activityContext);
                    } else {
                        if (lessonBean != null) {
                            // CheckBox toggles itself before the click listener runs, so isChecked
                            // here is the state the user just asked for: checked collects,
                            // unchecked cancels.
                            if (collectionCheckBox.isChecked()) {
                                collectCourse();
                            } else {
                                cancelCollection();
                            }
                        }
                    }
                } else {
                    toastResource(R.string.network_error);
                }
                break;
            case R.id.id_to_buy:
            // Both the buy button and the banner's 去购买 link open the same purchase screen with
            // the same extras as the buy dialog in checkCanWatch.
            case R.id.id_tv_to_next:
                // Needs the detail response for getVideoMemberId, so clicks before it arrives do
                // nothing.
                if (lessonBean == null)
                    break;
                Intent i = new Intent(activityContext, SelectServicesActivity.class);
                i.putExtra("memberSystemid", lessonBean.getVideoMemberId());
                i.putExtra("upcoursetag", 1);
                i.putExtra("IsIL_Transfer", true);
                i.putExtra("courseId", courseId);
                i.putExtra("module", module);
                startActivity(i);
                break;
            case R.id.handout_rl:
                // Page 1 is handOutFragment and page 0 is lessonFragment, matching the order set
                // in initFragments.
                viewPager.setCurrentItem(1);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the intent extras supply productId and courseId used by later requests,
        // the views and player must exist before the detail callback touches them, and fragments
        // must be in the list before message 2 builds the pager adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_intensive_lecture_class_bjy);
        readIntentExtras(getIntent());
        bindViews();
        initPlayer();
        initFragments();
        // Study-time reporting starts at once; recordTask itself skips ticks while nothing is
        // playing.
        playRecorder = new StudyRecordTimer(activityContext);
        playRecorder.setEnabled(true);
        playRecorder.startTimer(recordTask);
        playRecorder.setCourseId(courseId);

        // Position reporting runs refreshTask, which turns into message 1 on the UI handler.
        progressReporter = new VideoPositionReporter(activityContext);
        progressReporter.setRunning(true);
        progressReporter.setTask(refreshTask);
        // Last step, because its response drives message 2 and with it the catalog, the position
        // restore and the first video.
        loadLessonDetail();
    }

    @Override
    public void onDestroy() {
        // Timers are stopped and pending handler messages dropped before the player is released,
        // so no queued message 1, 3 or 21 reaches a released player from here on.
        super.onDestroy();
        if (playRecorder != null) {
            playRecorder.stopTimer();
        }
        if (progressReporter != null) {
            progressReporter.stop();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            player.release();
        }
        // 存储播放位置
        if (progressCache != null) {
            CipherSharedPreferences.CipherEditor progressEditor = progressCache.edit();
            progressEditor.putInt("groupPosition", groupPosition);
            progressEditor.putInt("childPosition", childPosition);
            progressEditor.putInt("lastPosition", lastPosition);
            progressEditor.apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen during a trial stops the countdown; the next STATE_STARTED restarts
        // it because trialPaused is now true.
        if (isTrial) { // 试看时，停止倒计时
            trialPaused = true;
            uiHandler.removeCallbacks(countdownTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playRecorder != null) {
            if (!playRecorder.isEnabled()) {
                playRecorder.setEnabled(true);
            }
        }
        if (progressReporter != null) {
            if (!progressReporter.isRunning()) {
                progressReporter.setRunning(true);
            }
        }
        if (StudyRecordManager.getInstance().shouldRefresh(activityContext)) {
            loadLessonDetail();
        }
    }

    // 倒计时的任务
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            int time = lessonBean.getRestWatchTimeLength();
            lessonBean.setRestWatchTimeLength(time - 1);
            uiHandler.sendEmptyMessage(21);
            uiHandler.postDelayed(this, 1000); // 每1秒执行一次
        }
    };

    // 将秒数格式化为 时:分:秒
    private String formatTime(int ms) {
        int hh = ms / (60 * 60);
        int mm = (ms % (60 * 60)) / 60;
        int ss = ms % 60;
        return String.format("%02d", hh) + ":" + String.format("%02d", mm) + ":" + String.format("%02d", ss);
    }

    // 视频播放的回调
    private void addPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(final int currentTime, int totalTime) {
                // The callback reports seconds; the controller's seekTarget and duration are kept
                // in milliseconds, while the seek bar runs in seconds.
                mediaController.seekTarget = (currentTime * 1000);
                mediaController.duration = (totalTime * 1000);
                mediaController.seekBar.setMax(totalTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeView.setText(formatTime(currentTime));
                mediaController.totalTimeView.setText(formatTime(totalTime));
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus status) {
                // Every status except INITIALIZED and PREPARED updates isPlaying, which recordTask
                // and hasStarted read.
                switch (status) {
                    case STATE_IDLE:
                        isPlaying = false;
                        break;
                    case STATE_ERROR:
                        isPlaying = false;
                        break;
                    // A pause during a trial halts the countdown so trial time is only spent while
                    // video plays.
                    case STATE_PAUSED:
                        isPlaying = false;
                        if (isTrial) { // 试看时，停止倒计时
                            trialPaused = true;
                            uiHandler.removeCallbacks(countdownTask);
                        }
                        mediaController.playPauseView.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STARTED:
                        isPlaying = true;
                        if (isTrial) { // 试看时，恢复倒计时
                            // Resumes the countdown only after a recorded pause; this stops a
                            // second copy of countdownTask from being posted.
                            if (trialPaused) {
                                trialPaused = false;
                                uiHandler.postDelayed(countdownTask, 1000);
                            }
                        }

                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playPauseView.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_STOPPED:
                        isPlaying = false;
                        if (isTrial) { // 试看时，停止倒计时
                            trialPaused = true;
                            uiHandler.removeCallbacks(countdownTask);
                        }
                        break;
                    case STATE_INITIALIZED:
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // When the controller has paused for the network before the first
                        // preparation finished, playback is paused again, the controller is marked
                        // paused (playState 1) and the cover is shown instead of starting
                        // playback.
                        if (firstPrepare && mediaController.networkPaused) {
                            player.pause();
                            mediaController.playState = 1;
                            mediaController.playFirstView.setVisibility(View.GONE);
                            mediaController.showVideoCover();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.playFirstView.setVisibility(View.GONE);
                            mediaController.replayCoverView.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        // Cleared after the first PREPARED, so later videos always start normally.
                        firstPrepare = false;
                        break;
                    // The player is paused at the end and the controller shows its replay view.
                    case STATE_PLAYBACK_COMPLETED:
                        isPlaying = false;
                        player.pause();
                        mediaController.showReplayView(0);
                        break;
                    default:
                        break;
                }
                // Evaluated after the switch, so the first STARTED (the only case that sets
                // isPlaying true) marks the video as started.
                if (!hasStarted && isPlaying) {
                    hasStarted = true;
                }
            }
        });
    }

    /**
     * 收藏商品
     */
    private void collectCourse() {
        // Asks the server to add productId to the user's collection, with type "2" and categoryId
        // "1414" sent as given. Only errcode 0 shows the toast and tells StudyRecordManager about
        // the new collection; other codes stay silent and the check box keeps its new state.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("commodityid", productId);
        params.put("type", "2");
        params.put("categoryId", "1414");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/commodity/commodityCollect", "【选课】收藏商品", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    ToastUtils.makeText(activityContext, "收藏成功", Toast.LENGTH_SHORT).show();
                    StudyRecordManager.getInstance().onCollected(activityContext, productId, module);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            AppLogger.logWarn("Error", error.getMessage());
        });
    }

    /**
     * 取消收藏商品
     */
    private void cancelCollection() {
        // Same request as collectCourse sent to the delete endpoint; only errcode 0 shows a toast,
        // and StudyRecordManager is not informed.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("commodityid", productId);
        params.put("type", "2");
        params.put("categoryId", "1414");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/commodity/deleteCommodityCollect", "【选课】取消收藏选课商品", params, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optInt("errcode") == 0) {
                    ToastUtils.makeText(activityContext, "取消成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            AppLogger.logWarn("Error", error.getMessage());
        });
    }

    /**
     * 加载视频详情
     */
    private void loadLessonDetail() {
        // Fetches the product detail for productId and copies grade, module and courseId from it.
        // Bought lessons hide the buy bar and trial banner and show the download button. For
        // unbought ones it sets the collection box from isCollect, then either shows the free-card
        // dialog or sets up the trial state. Message 2 is posted for any parsed response, bought
        // or not.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("id", productId);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/ytkVideo/findVideoGoodsDetail",
                "【动态视频】获取精讲课堂详情", params, response -> {
                    lessonBean = new Gson().fromJson(response, RecommendAGoodLessonFirstLevelBean.class);
                    if (lessonBean != null) {
                        // An empty grade in the response keeps the value passed in the intent.
                        if (!TextUtils.isEmpty(lessonBean.getGrade()))
                            grade = lessonBean.getGrade();
                        module = lessonBean.getModule();
                        courseId = lessonBean.getCourseId();
                        // 已购买的情况
                        if (lessonBean.getIsBuy() == 1) {
                            buyLayout.setVisibility(View.GONE);
                            freeWatchLayout.setVisibility(View.GONE);
                            mediaController.setDownbtnvisibility(View.VISIBLE);
                        } else {
                            mediaController.setDownbtnvisibility(View.GONE);
                            if (TextUtils.equals("1", lessonBean.getIsCollect()))
                                collectionCheckBox.setChecked(true);
                            else
                                collectionCheckBox.setChecked(false);
                            // 面板弹框提示
                            if (lessonBean.getIsShowFreeCard() == 1) {
                                // The free-card dialog shows the free watch length converted to
                                // minutes; trial flags are not set on this path.
                                TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, DateStringUtils.toMinutesString((long) lessonBean.getFreeWatchLength()));
                                timeLimitDialog.show();
                                timeLimitDialog.setOnDismissListener(new RecommendLessonDismissListener(this));
                            } else {
                                // A remaining time of 0 shows the expired label and leaves isTrial
                                // false, so no countdown starts.
                                if (lessonBean.getRestWatchTimeLength() == 0) {
                                    timeText.setText("");
                                    leftTitleText.setText("体验卡已过期");
                                } else {
                                    // Both flags true means the first STATE_STARTED starts the
                                    // countdown.
                                    isTrial = (true);
                                    trialPaused = (true);
                                }
                                // The banner appears only for lessons with a free length when
                                // under 300 seconds remain. Example: 240 seconds left shows it,
                                // 600 hides it.
                                if (lessonBean.getFreeWatchLength() > 0) { // 可以试看的
                                    if (lessonBean.getRestWatchTimeLength() < 300) {
                                        freeWatchLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        freeWatchLayout.setVisibility(View.GONE);
                                    }
                                } else { // 不能免费试看的
                                    freeWatchLayout.setVisibility(View.GONE);
                                }
                            }

                        }
                        uiHandler.sendEmptyMessage(2);
                    }
                }, error -> {
                    AppLogger.logWarn("Error", error.getMessage());
                });
    }

    /**
     * Index 0 is the catalog fragment and index 1 the handout fragment; the tab clicks,
     * updateTabColors and LessonPagerAdapter.getItem all rely on this order.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        lessonFragment = new BJYRecommendAGoodLessonFragment();
        handOutFragment = new HandOutFragment();
        fragments.add(lessonFragment);
        fragments.add(handOutFragment);
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {

        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // Preferred definitions are listed from highest (1080P) to lowest (SD).
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {
                    {
                        add(VideoDefinition._1080P);
                        add(VideoDefinition._720P);
                        add(VideoDefinition.SHD);
                        add(VideoDefinition.HD);
                        add(VideoDefinition.SD);
                    }
                })
                .setLifecycle(this.getLifecycle())
                .setContext(this)
                .build();
        // The player is bound to its view before the controller receives it and before the
        // listeners are added.
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnReplayChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(player);
        // Listeners are added after the controller holds the player, since both callbacks write
        // into controller views.
        addPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * Looks up the bottom bar, tab and trial-banner views and registers this activity as their
     * click listener.
     */
    private void bindViews() {
        buyLayout = findViewById(R.id.id_ll_one);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        consultText = findViewById(R.id.zixun_tv);
        consultText.setOnClickListener(this);
        // 收藏按钮
        collectionCheckBox = findViewById(R.id.collection_cb);
        collectionCheckBox.setOnClickListener(this);
        buyText = findViewById(R.id.id_to_buy);
        buyText.setOnClickListener(this);
        findViewById(R.id.exo_status_bar);

        handOutLayout = findViewById(R.id.handout_rl);
        handOutLayout.setOnClickListener(this);
        handOutText = findViewById(R.id.handout_tv);
        handOutLine = findViewById(R.id.handout_line);
        catalogLayout = findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        catalogText = findViewById(R.id.catalog_tv);
        catalogLine = findViewById(R.id.catalog_line);

        viewPager = findViewById(R.id.id_view_pager);
        // Swiping the pager recolors the tabs the same way tab clicks do.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
        freeWatchLayout = findViewById(R.id.id_rl_one);
        timeText = findViewById(R.id.id_tv_time);
        leftTitleText = findViewById(R.id.id_tv_left_title);

        // The banner's link shares the buy button's branch in onClick.
        findViewById(R.id.id_tv_to_next).setOnClickListener(this);
    }

    // 设置树形上的选中状态
    private void updateCheckState() {
        for (int j = 0; j < lessonBean.getFst().size(); j++) {
            RecommendAGoodLessonFirstLevelBean.Fst secondLevel = lessonBean.getFst().get(j);
            secondLevel.setIscheck(false);
        }
        RecommendAGoodLessonFirstLevelBean.Fst f = lessonBean.getFst().get(groupPosition);
        f.setIscheck(true);
    }

    private BJYRecommendAGoodLessonFragment lessonFragment;
    private HandOutFragment handOutFragment;

    // 提示评价弹框
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        ((TextView) view.findViewById(R.id.title_tv)).setText("视频评价");
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            needEvaluate = true;
            onBackPressed();
            dialog.dismiss();
        });
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            startActivity(new Intent(activityContext, VideoEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("type", "3")
                    .putExtra("videoid", videoId)
            );
            finish();
            dialog.dismiss();
        });

        dialog.setContentView(view);
        dialog.show();
    }

    // 选中一级目录并播放
    public void selectChapter(int position) {
        groupPosition = position;
        RecommendAGoodLessonFirstLevelBean.Fst f = lessonBean.getFst().get(groupPosition);
        if (f != null) {
            handOutUrl = f.getKejianUrl();
            videoId = f.getId();
            videoTitle = f.getName();
            needEvaluate = !"0".equals(f.getIsEvaluation());
        } else {
            return;
        }
        updateCheckState();
        if (handOutFragment != null) {
            handOutFragment.updateSource(handOutUrl, videoTitle, videoId);
        }
        if (lessonFragment != null)
            lessonFragment.refreshFirstAdapter();
        // 加载播放视频
        loadVideoUrl(videoId);
    }

    // 读取上次缓存的播放位置
    public void loadPlayPosition() {
        String name = App.loadAccount(activityContext).getUid() + courseId + module;
        progressCache = new CipherSharedPreferences(activityContext, name, Context.MODE_PRIVATE);
        groupPosition = progressCache.getInt("groupPosition", 0);
        childPosition = progressCache.getInt("childPosition", 0);
        lastPosition = progressCache.getInt("lastPosition", 0);
    }

    // 登录提示弹框
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        view.findViewById(R.id.popw_btn).setOnClickListener(v -> {
            startActivity(new Intent(activityContext, ChooseLoginModeActivity.class));
            dialog.dismiss();
        });
        view.findViewById(R.id.close_iv).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    // 未购买且试看时长用尽时，弹出购买提示并返回false
    public boolean checkCanWatch() {
        if (lessonBean.getIsBuy() != 1 && lessonBean.getRestWatchTimeLength() == 0) {
            new TimeLimitDialog(this, "9000109", lessonBean.getFreeWatchLength() == 0, new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent i = new Intent(activityContext, SelectServicesActivity.class);
                    i.putExtra("memberSystemid", lessonBean.getVideoMemberId());
                    i.putExtra("upcoursetag", 1);
                    i.putExtra("IsIL_Transfer", true);
                    i.putExtra("courseId", courseId);
                    i.putExtra("module", module);
                    startActivity(i);
                }
            }).show();
            return false;
        }
        return true;
    }

    /**
     * Json获取成功
     */
    @Override
    protected void onJsonSuccess(JSONObject response, int i) {
        switch (i) {
            case 775: { // 获取视频地址
                videoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                JSONObject parameters = null;
                try {
                    parameters = new JSONObject(response.optString("parameters").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (parameters != null) {
                    videoVid = parameters.optString("vid");
                    videoToken = parameters.optString("token");
                    mediaController.setTitle(videoData.getTitle());
                    mediaController.setVodId(videoVid);
                }
                if (videoData != null) {

                    uiHandler.sendEmptyMessage(3);

                }
                break;
            }
            default:
                super.onJsonSuccess(response, i);
        }
    }

    @Override
    public void onDownloadClick(boolean runInPortrait) {
        DownloadChoiceDialog.DownloadChoiceCallback callback = new DownloadChoiceDialog.DownloadChoiceCallback() {
            @Override
            public void onVideoDownload() {
                // Without a vid only a message dialog is shown.
                if (!TextUtils.isEmpty(videoVid)) {
                    DownloadLauncher.startDownload(true, (BaseActivity) activityContext, runInPortrait, "", "",
                            App.getInstance().firstCourse.getTitle(),
                            courseId, "", "",
                            lessonBean.getModuleName(), module, videoTitle,
                            "", "", "",
                            videoId, videoVid, videoToken, true,
                            true, DownloadType.Video);
                } else {
                    showMessageDialog("视频ID为空，无法下载");
                }
            }

            @Override
            public void onHandoutDownload() {
                // 下载讲义
                if (videoData != null && !TextUtils.isEmpty(videoData.getKejianurl())) {
                    CourseCacheHelper.downloadPdf((BaseActivity) activityContext, runInPortrait, videoData.getKejianurl(), "", "", App.getInstance().firstCourse.getTitle(), courseId,
                            "", "", lessonBean.getModuleName(),
                            module, "", videoTitle,
                            "", "", "",
                            videoId, true, true);
                }
            }
        };

        // Nothing is offered until videoData has loaded, since its handout URL is read here.
        if (videoData == null)
            return;
        // The dialog is told whether the video and the PDF are already cached, so it can reflect
        // what is on the device.
        DownloadChoiceDialog choiceDialog = new DownloadChoiceDialog(this, callback);
        choiceDialog.showChoices(DownloadLauncher.isVideoCached(videoId), CourseCacheHelper.isPdfCached(activityContext, courseId, "", module, videoData.getKejianurl(), videoId), videoTitle, videoData.getKejianurl());
    }


    /**
     * 读取传入参数
     */
    private void readIntentExtras(Intent intent) {
        isPushPage = getIntent().getBooleanExtra("isPushPage", false);
        productId = intent.getStringExtra("videoProductID");   // 商品ID
        courseId = intent.getStringExtra("courseId"); //课程id
        if (TextUtils.isEmpty(courseId))
            courseId = App.getInstance().firstCourse.getId();
        grade = getIntent().getStringExtra("grade");
    }

    /**
     * Highlights the title and shows the underline of the selected tab (1 handout, 0 catalog) and
     * greys out the other; other positions change nothing.
     */
    private void updateTabColors(int currentPosition) {
        if (currentPosition == 1) {
            handOutText.setTextColor(ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            catalogText.setTextColor(ContextCompat.getColor(activityContext, R.color.g333333));
            handOutLine.setVisibility(View.VISIBLE);
            catalogLine.setVisibility(View.GONE);
        } else if (currentPosition == 0) {
            handOutText.setTextColor(ContextCompat.getColor(activityContext, R.color.g333333));
            catalogText.setTextColor(ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            handOutLine.setVisibility(View.GONE);
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    // 获取视频地址
    public void loadVideoUrl(String videoId) {
        if (!checkCanWatch())
            return;
        if (TextUtils.isEmpty(videoId))
            return;
        this.videoId = videoId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("type", module);
        params.put("courseid", courseId);
        params.put("market", App.channelName);
        params.put("definition", "ld");
        params.put("ip", NetworkUtils.getIpAddress());
        // From a push page the vid is sent as an encrypted JSON object with an empty date field
        // instead of the plain id.
        if (isPushPage) {
            params.put("vid", CryptoUtils.encrypt("{\"vid\":\"" + videoId + "\",\"date\":\"\"}", "<VID_ENCRYPT_KEY>"));
        } else
            params.put("vid", videoId);
        sendRequestWithCode(App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, 775, true, true);
    }

    @Override
    public void onScaleChanged(boolean isFullScreen) {
        ScreenUtils.updateStatusBar(this, false);
        ScreenUtils.refreshSystemUi(this);
    }

    @Override
    public void onNetworkChanged(boolean isMobile) {
    }

    @Override
    public void onReplayChanged(boolean isCompletion) {
        if (isCompletion) { // 播放结束
            if (lowerLayout != null)
                lowerLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            if (lowerLayout != null)
                lowerLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void prepareShare() {
    }

    /**
     * Called by the media controller when sharing: title, URL and a fixed promotional sentence, in
     * that order.
     */
    @Override
    public String[] getShareData() {
        prepareShare();
        return new String[]{shareTitle, shareUrl, "智学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    @Override
    public void onStatusChanged(boolean state) {
    }


    /**
     * 根据父节点获取子目录下视频
     */
    public void loadChildVideos(boolean isImmediate, String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("market", App.channelName);
        params.put("courseId", courseId); // 课程id
        params.put("module", module); // 科目
        params.put("id", id); // 父节点id
        params.put("version", "1"); // 版本
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/ytkVideo/findChildVideo",
                "【动态视频】根据扶节点id获取视频列表", params, response -> {
                    dismissLoadingDialog();
                    bindChildNodes(isImmediate, new Gson().fromJson(response, RecommendAGoodLessonLowerBean.class));
                }, error -> {
                    AppLogger.logWarn("Error", error.getMessage());
                });
    }

    /**
     * 绑定子节点（或者播放上次的视频）
     *
     * @param isImmediate  true：选中并播放上次的视频;false：只绑定子节点
     * @param lessonBeans2 子节点的数据模型
     */
    private void bindChildNodes(boolean isImmediate, RecommendAGoodLessonLowerBean lessonBeans2) {
        ExpandableNode groupNode = treeNodes.get(groupPosition); // 一级节点
        List<ExpandableNode> nodes = RecommendAGoodLessonLowerBean.jsonFLowerNode(groupNode, lessonBeans2);
        // An empty result collapses the group and adds nothing to treeNodes.
        if (nodes.size() > 0) {
            groupNode.setExpanded(true);
            if (TextUtils.equals("2", grade)) { // 科目-章-节-视频
                if (isImmediate) {
                    for (ExpandableNode node : nodes) {
                        // 展开要播放的目录
                        if (TextUtils.equals((String) node.getId(), String.valueOf(groupPosition))) {
                            node.setExpanded(true);
                        }
                        // 选中上次播放的视频
                        if (TextUtils.equals((String) node.getId(), groupPosition + "_" + childPosition)) {
                            RecommendAGoodLessonLowerBean.Snd firstChild = (RecommendAGoodLessonLowerBean.Snd) node.data;
                            // When trial time is used up, the purchase dialog appears, only the
                            // cover is shown and the search stops.
                            if (!checkCanWatch()) { // 试看时长用尽弹窗
                                if (!EmptyChecker.isEmpty2(firstChild))
                                    mediaController.setVideocover(firstChild.getCover());
                                break;
                            }
                            if (!EmptyChecker.isEmpty2(firstChild)) {
                                node.setSelected(true);
                                mediaController.setVideocover(firstChild.getCover());
                                handOutUrl = firstChild.getKejianUrl();
                                videoId = firstChild.getId();
                                videoTitle = firstChild.getName();
                                needEvaluate = !"0".equals(firstChild.getIsEvaluation());
                                // Selection and fields are set before loadVideoUrl so the request
                                // and the later playback use this node's id.
                                markSelected(node);
                                loadVideoUrl(videoId);
                            }
                        }
                    }
                }
            } else if (TextUtils.equals("3", grade)) { // 多级子目录
                if (isImmediate) {
                    for (ExpandableNode node : nodes) {
                        // 展开要播放的目录
                        if (TextUtils.equals((String) node.getId(), groupPosition + "_" + childPosition)) {
                            node.setExpanded(true);
                        }
                        if (TextUtils.equals((String) node.getId(), groupPosition + "_" + childPosition + "_" + lastPosition)) {
                            RecommendAGoodLessonLowerBean.Snd.List firstChild = (RecommendAGoodLessonLowerBean.Snd.List) node.data;
                            if (!checkCanWatch()) { // 试看时长用尽弹窗
                                if (!EmptyChecker.isEmpty2(firstChild))
                                    mediaController.setVideocover(firstChild.getCover());
                                break;
                            }
                            if (!EmptyChecker.isEmpty2(firstChild)) {
                                node.setSelected(true);
                                mediaController.setVideocover(firstChild.getCover());
                                handOutUrl = firstChild.getKejianUrl();
                                videoId = firstChild.getId();
                                videoTitle = firstChild.getName();
                                needEvaluate = !"0".equals(firstChild.getIsEvaluation());
                                markSelected(node);
                                loadVideoUrl(videoId);
                            }
                        }
                    }
                }
            }
            // The child nodes are appended to the flat treeNodes list that markSelected and the
            // catalog fragment walk.
            treeNodes.addAll(nodes);
        } else
            groupNode.setExpanded(false);

        // The first catalog load creates the adapter; later loads remove and re-add the fragments
        // so they pick up new arguments.
        if (pagerAdapter == null) {
            pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
        } else {
            pagerAdapter.reloadFragments();
        }
    }

    // 选中某个节点，取消其他节点的选中
    private void markSelected(ExpandableNode expandableNode) {
        for (ExpandableNode n : treeNodes) {
            if (TextUtils.equals((String) n.getId(), (String) expandableNode.getId())) n.setSelected(true);
            else n.setSelected(false);
        }
    }

    @Override
    protected void sendMessage(int reqcode, int errCode, String errMsg) {
        switch (reqcode) {
            case 775: { // 获取视频地址
                if (errCode == 20003) { // 20003 弹出登录提示
                    showLoginDialog();
                } else { // 其他错误码情况，点击后退出界面
                    showConfirmDialog(errMsg, (i1, view) -> {
                        if (errCode == 10003) { // 10003 未签订协议 提示签订
                            Context context = activityContext;
                            context.startActivity(new Intent(context, SignAnAgreementActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("from", false)
                            );
                        }
                        dismissLoadingDialog();
                        finish();
                    });
                }
                break;
            }
            default:
                super.sendMessage(reqcode, errCode, errMsg);
        }
    }

    /**
     * Requires a non-empty vid made only of decimal digits, since it is parsed as a long before
     * being passed with the token to the player.
     */
    private void playOnlineVideo(String vid, String token) {
        if (!TextUtils.isEmpty(vid) && !TextUtils.isEmpty(token)) {
            player.setupOnlineVideoWithId(Long.parseLong(vid), token);
        }
    }

    @Override
    protected void onHandlerMessage(Message message) {
        switch (message.what) {
            case 1: { // 上传视频播放位置
                if (player == null)
                    break;
                // Nothing is reported until a video id is set and the position is above 0.
                playPosition = player.getCurrentPosition();
                if (!TextUtils.isEmpty(videoId) && (playPosition > 0)) {
                    progressReporter.report(videoId, String.valueOf(playPosition), module, "", courseId);
                }
                break;
            }
            case 2: { // 课程详情加载完成，初始化目录
                // On the first load, the cached group, child and last positions must be read before
                // anything below indexes lessonBean.getFst() or treeNodes with them.
                if (progressCache == null) {
                    loadPlayPosition();
                }
                // Flat catalog: the adapter is created or reloaded, then the cached first-level
                // entry is played.
                if (TextUtils.equals("1", grade)) {
                    if (pagerAdapter == null) {
                        pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.reloadFragments();
                    }
                    // A cached index beyond the list falls back to the first entry. Example:
                    // cached 7 with 5 entries gives 0.
                    if (groupPosition >= lessonBean.getFst().size())
                        groupPosition = 0;
                    RecommendAGoodLessonFirstLevelBean.Fst f = lessonBean.getFst().get(groupPosition);
                    if (f != null) {
                        handOutUrl = f.getKejianUrl();
                        videoId = f.getId();
                        videoTitle = f.getName();
                        needEvaluate = !"0".equals(f.getIsEvaluation());
                    } else {
                        break;
                    }
                    updateCheckState();
                    if (handOutFragment != null) {
                        handOutFragment.updateSource(handOutUrl, videoTitle, videoId);
                    }
                    if (lessonFragment != null)
                        lessonFragment.refreshFirstAdapter();
                    // 加载播放视频
                    loadVideoUrl(videoId);
                } else {
                    // Deeper catalogs rebuild treeNodes from the detail, then load the cached
                    // group's children with isImmediate true so the cached video plays.
                    if (treeNodes != null)
                        treeNodes = null;
                    treeNodes = RecommendAGoodLessonFirstLevelBean.jsonFirstLevelNode(lessonBean);
                    if (lessonBean.getFst().size() > 0) {
                        // If the cached group index fails, for example because the list is now
                        // shorter, group 0 is loaded instead.
                        try {
                            loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
                        } catch (Exception e) {
                            groupPosition = 0;
                            loadChildVideos(true, lessonBean.getFst().get(groupPosition).getId());
                        }
                    }
                }
                break;
            }
            case 3: { // 播放获取到的视频
                // Both token and vid must be non-empty; playOnlineVideo repeats the check.
                if (!TextUtils.isEmpty(videoToken) && !TextUtils.isEmpty(videoVid))
                    playOnlineVideo(videoVid, videoToken);
                break;
            }
            case 21: { // 试看倒计时
                // 倒计时为0，停止倒计时,上传播放时长，提示试看时长用完
                if (lessonBean.getRestWatchTimeLength() == 0) {
                    freeWatchLayout.setVisibility(View.VISIBLE);
                    uiHandler.sendEmptyMessage(1); // 上传播放位置
                    if (player != null && !TextUtils.isEmpty(videoId)) {
                        playRecorder.reportWatchVod(videoId, module);
                    }
                    isTrial = false;
                    timeText.setText("");
                    leftTitleText.setText("体验卡已过期");

                    player.stop();
                    player.release();
                    mediaController.showVideoCover();
                    uiHandler.removeCallbacks(countdownTask);
                    checkCanWatch();
                } else {
                    // 剩余不足5分钟时，显示提示布局
                    if (lessonBean.getRestWatchTimeLength() < 300) {
                        freeWatchLayout.setVisibility(View.VISIBLE);
                    } else
                        freeWatchLayout.setVisibility(View.GONE);
                    timeText.setText(DateStringUtils.formatHms(lessonBean.getRestWatchTimeLength()));
                }
                break;
            }
            default:
        }
        super.onHandlerMessage(message);
    }

    /**
     * Handles catalog taps. A root node (parent id "-1") with no children yet sets groupPosition
     * from its id and loads its children without playing. A leaf at level 1 under grade "2" or at
     * level 2 under grade "3" must pass checkCanWatch; then the id segments become the cached
     * positions and its video is loaded, selected and pushed to both fragments.
     */
    public void onNodeClick(ExpandableNode expandableNode, int position) {
        if (TextUtils.equals("-1", String.valueOf(expandableNode.getParentId()))) { // 根节点
            if (expandableNode.getChildren() == null || expandableNode.getChildren().size() == 0) { // 第一次展开该目录
                // Root ids are the plain first-level index, so "4" selects
                // lessonBean.getFst().get(4).
                groupPosition = Integer.parseInt((String) expandableNode.getId());
                loadChildVideos(false, lessonBean.getFst().get(groupPosition).getId());
            }
        } else if (TextUtils.equals("2", grade) && nodeLevel(expandableNode) == 1 && expandableNode.isLeaf()) { // 科目-章-节-视频
            if (!checkCanWatch())
                return;
            // A grade "2" leaf id "3_1" sets groupPosition 3 and childPosition 1; lastPosition is
            // left as it was.
            String[] position2 = String.valueOf(expandableNode.getId()).split("_");
            groupPosition = Integer.parseInt(position2[0]);
            childPosition = Integer.parseInt(position2[1]);
            RecommendAGoodLessonLowerBean.Snd childNode = (RecommendAGoodLessonLowerBean.Snd) expandableNode.data;
            mediaController.setVideocover(childNode.getCover());
            handOutUrl = childNode.getKejianUrl();
            videoId = childNode.getId();
            videoTitle = childNode.getName();
            needEvaluate = !"0".equals(childNode.getIsEvaluation());
            loadVideoUrl(videoId);
            markSelected(expandableNode);
            if (handOutFragment != null) {
                handOutFragment.updateSource(handOutUrl, videoTitle, videoId);
            }
            if (lessonFragment != null)
                lessonFragment.refreshLessons();
        } else if (TextUtils.equals("3", grade) && nodeLevel(expandableNode) == 2 && expandableNode.isLeaf()) { // 多级子目录
            if (!checkCanWatch())
                return;
            // A grade "3" leaf id "3_1_4" sets groupPosition 3, childPosition 1 and lastPosition
            // 4.
            String[] position2 = String.valueOf(expandableNode.getId()).split("_");
            groupPosition = Integer.parseInt(position2[0]);
            childPosition = Integer.parseInt(position2[1]);
            lastPosition = Integer.parseInt(position2[2]);
            RecommendAGoodLessonLowerBean.Snd.List childNode = (RecommendAGoodLessonLowerBean.Snd.List) expandableNode.data;
            mediaController.setVideocover(childNode.getCover());
            handOutUrl = childNode.getKejianUrl();
            videoId = childNode.getId();
            videoTitle = childNode.getName();
            needEvaluate = !"0".equals(childNode.getIsEvaluation());
            loadVideoUrl(videoId);
            markSelected(expandableNode);
            if (handOutFragment != null) {
                handOutFragment.updateSource(handOutUrl, videoTitle, videoId);
            }
            if (lessonFragment != null)
                lessonFragment.refreshLessons();
        }
    }


    // 节点层级：id中"_"的个数
    public int nodeLevel(ExpandableNode listBean) {
        String groupId = (String) listBean.getId();
        int level = 0;
        while (groupId.contains("_")) {
            groupId = groupId.substring(groupId.indexOf("_") + 1);
            level++;
        }
        return level;
    }

    /**
     * Serves the two fragments from the shared fragments list. getItem writes the current product,
     * grade, video, handout and title fields into the fragment's arguments each time it is asked,
     * and getItemPosition returning POSITION_NONE makes the pager re-request them after every
     * notifyDataSetChanged.
     */
    class LessonPagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public LessonPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle b = new Bundle();
            // Catalog page arguments: product, grade, current video id, module and course.
            if (position == 0) {
                b.putString("videoProductID", productId);
                b.putString("grade", grade);
                b.putString("kpid", videoId);
                b.putString("module", module);
                b.putString("courseId", courseId);
                fragments.get(position).setArguments(b);
            } else if (position == 1) {
                b.putString("kejianurl", handOutUrl);
                b.putString("kpid", videoId);
                b.putString("title", videoTitle);
                fragments.get(position).setArguments(b);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Removes every fragment the manager holds and executes the transaction at once, so the
         * same two instances are detached before the pager asks for them again with fresh
         * arguments; the list is then rebuilt in catalog, handout order.
         */
        public void reloadFragments() {
            List<Fragment> fragments2 = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments2) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fragmentManager.executePendingTransactions();
            fragments.clear();
            fragments.add(lessonFragment);
            fragments.add(handOutFragment);
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // No fragment is ever reported as unchanged, so each data-set change rebuilds both
            // pages.
            return POSITION_NONE; // 每次刷新时重新创建fragment
        }
    }

}
