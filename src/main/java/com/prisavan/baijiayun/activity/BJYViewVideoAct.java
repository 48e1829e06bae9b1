/*
 * Plays one course video with the BJY player and shows catalogue, handout and teacher pages in a
 * ViewPager below it. onCreate reads the launch extras and the saved tree position, builds the
 * views and the player, then requests the chapter list. The list response fills chapterList at
 * one, two or three levels and posts message 10, which picks a video, builds the pager and
 * requests that video's vid and token under request code 775. onJsonSuccess starts playback and
 * posts message 11 to refresh the pages. For trial users, restWatchTime counts down once per
 * second through uiHandler; the count pauses with the player, and reaching zero stops playback and
 * offers a purchase. Two timer tasks report watch time and play position while the activity lives.
 * The chosen position is shared through ViewVideoAct's static indexes and saved per account,
 * course and module.
 */
package com.prisavan.baijiayun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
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
import com.prisavan.activities.CommodityDetailsActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.SelectServicesActivity;
import com.prisavan.activities.SignAnAgreementActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.activities.ViewVideoAct;
import com.prisavan.baijiayun.fragment.BJYViewVideoListFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import dialog.DownloadChoiceDialog;
import app.database.CourseCacheHelper;
import app.database.DownloadLauncher;
import studyrecord.StudyRecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the media controller's download, fullscreen, share, network and lock
 * callbacks; initPlayer registers each of them.
 */
public class BJYViewVideoAct extends BaseActivity implements View.OnClickListener,
        BJYVideoMediaController.OnDownloadListener, BJYVideoMediaController.OnScaleChangeListener,
        BJYVideoMediaController.ShareListener, BJYVideoMediaController.OnNetworkChangeListener,
        BJYVideoMediaController.OnLockChangeListener {
    /**
     * vodId and vodToken are assigned together in onJsonSuccess, and only when both are non-empty.
     * onVideoDownload refuses to start while either one is still empty.
     */
    private String vodId;
    private String vodToken;
    /**
     * Set through onLockChanged. While it is true, onBackPressed returns at once, so the back key
     * does nothing.
     */
    private boolean isLocked = false;
    /**
     * Follows the player status: true on STATE_STARTED and false on every stopping, pausing, error
     * or idle state. saveProgressTask reads it to decide whether to report watch time.
     */
    public boolean isPlaying = false;
    // 标题栏标题
    public TextView titleBarName;
    // 播放器
    private IBJYVideoPlayer player;
    // 播放控制器布局
    BJYVideoMediaController mediaController;
    // 上方的播放器布局
    private BJYPlayerView playerView;
    // 体验卡剩余时间提示布局
    RelativeLayout tipLayout;
    // 时间
    TextView timeText;
    // 左侧标题
    TextView leftTitle;
    // 视频选项卡文字
    private TextView shipingTv;
    // 讲义、老师选项卡文字
    private TextView teacherTv, jiangyiTv;
    /**
     * currentVideoId is replaced in several places: by the selectXLevel methods after a list load,
     * by requestVideoUrl when a video is requested, and at launch from the "kpid" extra. It is the
     * id sent with every progress report.
     */
    public String module, courseId, title, typeTitle, currentVideoId, subtitle, historyTitle;
    public boolean isUnitMode; // 是否是单元模式
    private String shareStatus; // 分享开关
    /**
     * 1 means the course is bought. That shows the download button, hides the tip and skips the
     * countdown. Any other value is handled as trial viewing.
     */
    int isBuy;
    int freeWatchLength; // 体验卡的播放时长
    /**
     * Decremented by countdownTask once per one-second tick. Message 21 reads it: at 0 the trial
     * expires, and below 300 the tip layout is shown.
     */
    int restWatchTime; // 体验卡剩余时长
    /**
     * When it is 1, the list response shows the free-card dialog instead of posting message 10 and
     * setting up the countdown.
     */
    private int isShowFreeCard;
    boolean isCountingDown; // 是否准备倒计时
    /**
     * STATE_STARTED clears this flag when it posts countdownTask. Without that, a second start
     * would post a second chain and restWatchTime would drop by two each second.
     */
    boolean resumeCountdown; // 是否需要继续倒计时（暂停/停止后）
    public VideolistOne currentOne;
    public VideolistTwo currentTwo;
    public VideolistThree currentThree;
    /**
     * Null until the first successful video-address response. Download, page 1 of the pager and
     * message 11 all depend on it being set.
     */
    private MotionVideoData motionVideoData = null; // 当前视频的播放数据
    private String videoTitle, memberSystemId, isFreeFlag;
    /**
     * Once true, onBackPressed no longer opens the evaluation dialog. It is set by either dialog
     * button, or by onJsonSuccess when the video's isEvaluation is "1".
     */
    private boolean evaluationDone = false; // 是否评价过
    private boolean hasEvaluation = false; // 是否有评价功能
    /**
     * Stays -1 until the first heartbeat. Message 2 reports it only when it is above 0, after
     * dividing by 1000 with integer division, so 125400 is sent as "125".
     */
    private long playPosition = -1; // 最近一次读取的播放位置
    /**
     * From the "isPushPage" extra. When true, requestVideoUrl encrypts the vid, and the catalogue
     * page receives isPushPage=true.
     */
    private boolean isPushPage;
    // ====================== 播放相关 =========================
    private ArrayList<VideolistOne> chapterList = new ArrayList<>();
    /**
     * Depth of the chapter tree as given by the server (1, 2 or 3). It picks the parser, the
     * selectXLevel method and the markChecked call; any other value leaves all three unused.
     */
    private int grade = 2;
    /**
     * True only until the first STATE_PREPARED. That first prepare alone may be paused with the
     * cover shown when the controller's networkPaused is set.
     */
    private boolean firstPrepare = true;
    // 保存选中视频位置的Prefs
    private CipherSharedPreferences prefs;
    // =================== 视图相关 ===================
    private View statusBackground, bottomLayout, lineShiping, lineJiangyi, lineTeacher, videoLayout;
    private View titleBar;
    private LinearLayout jiangyiLayout, teacherLayout, shipingLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private BJYViewVideoListFragment listFragment;
    private VideoPagerAdapter pagerAdapter;
    private String shareContent, shareTitle;
    private StudyRecordTimer videoRecorder;
    private VideoPositionReporter progressReporter;
    // =================== 定时器任务 ===================
    private TimerTask heartbeatTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };
    /**
     * Started in onCreate through videoRecorder.startTimer and cancelled in onDestroy through
     * stopTimer.
     */
    private TimerTask saveProgressTask = new TimerTask() {
        @Override
        public void run() {
            // Reports watch time only when a player exists, a video id is known and playback is
            // running. Ticks while paused or stopped are skipped.
            if (player != null && !TextUtils.isEmpty(currentVideoId)) {
                if (isPlaying) {
                    videoRecorder.reportWatchVod(currentVideoId, module);
                }
            }
        }
    };

    /**
     * Checks run in priority order: lock first, then leave fullscreen, then the one-time
     * evaluation prompt, and only then a normal back.
     */
    @Override
    public void onBackPressed() {
        if (isLocked) {
            return;
        }
        // In fullscreen, back only shrinks the player. A second back press is needed to leave the
        // page.
        if (player != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if (!evaluationDone && hasEvaluation) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab click both moves the ViewPager and updates the tab highlight directly. Swipes
        // reach the same highlight methods through onPageSelected.
        switch (view.getId()) {
            case R.id.act_tv_back:
                onBackPressed();
                break;
            case R.id.shiping_ll:
                viewPager.setCurrentItem(0);
                selectShipingTab();
                break;
            case R.id.jiangyi_ll:
                viewPager.setCurrentItem(1);
                selectJiangyiTab();
                break;
            case R.id.teacher_ll:
                viewPager.setCurrentItem(2);
                selectTeacherTab();
                break;
            // Opens the purchase page with memberSystemId. That id comes from the "memberSystemid"
            // extra and is later overwritten by the list response's memberSysId.
            case R.id.id_tv_to_next:
                // 点击去购买
                Intent intentt = new Intent(activityContext, CommodityDetailsActivity.class);
                intentt.putExtra("id", memberSystemId);
                intentt.putExtra("courseId", courseId);
                startActivity(intentt);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // parseIntent must run before initViews and loadVideoList, because they read title,
        // courseId and module from it. initPlayer must run before any list response arrives,
        // because the response handler uses mediaController.
        setContentView(R.layout.act_video_new_bjy);
        MainActivity.spareFlag = true;
        parseIntent(getIntent());
        initViews();
        initPlayer();
        loadVideoList(module);
        // The watch-time timer gets its task immediately but its courseId only afterwards. Both of
        // these and the position reporter are created after the list request has been sent.
        videoRecorder = new StudyRecordTimer(activityContext);
        videoRecorder.startTimer(saveProgressTask);
        videoRecorder.setCourseId(courseId);
        progressReporter = new VideoPositionReporter(activityContext);
        // The heartbeat reporter is tied to App's firstCourse, not to courseId from the intent.
        progressReporter.setCurrentCourse(App.getInstance().firstCourse);
        progressReporter.startReporting(heartbeatTask);
    }

    /**
     * Stops both timers and clears pending uiHandler work, including countdownTask and queued
     * messages, before releasing the player. Late ticks then find no queued callbacks to run
     * against it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != videoRecorder) {
            videoRecorder.stopTimer();
        }
        if (null != progressReporter) {
            progressReporter.stopReporting();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) player.release();
    }

    /**
     * Pausing the activity halts the trial countdown and marks it to resume. It starts again only
     * at the next STATE_STARTED, not in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isCountingDown) {
            resumeCountdown = true;
            uiHandler.removeCallbacks(countdownTask);
        }
    }

    /**
     * Re-enables the recorder and reporter if they were disabled, then may reload the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoRecorder != null && !videoRecorder.isEnabled()) {
            videoRecorder.setEnabled(true);
        }

        if (progressReporter != null && !progressReporter.isReportEnabled()) {
            progressReporter.setReportEnabled(true);
        }
        // A full reload runs loadVideoList, which goes on to post message 10, and that requests
        // the current video again.
        if (StudyRecordManager.getInstance().shouldReloadList(activityContext)) {
            loadVideoList(module);
        }
        // 从选择服务页面返回后刷新列表
        if (isUnitMode && SelectServicesActivity.paymentCompleted) {
            reloadVideoList();
            SelectServicesActivity.paymentCompleted = false;
        }
    }

    /**
     * The three select*Tab methods give the chosen tab the theme colour and underline, and set the
     * other two to grey with their lines hidden.
     */
    private void selectShipingTab() {
        shipingTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.VISIBLE);
        lineJiangyi.setVisibility(View.GONE);
        lineTeacher.setVisibility(View.GONE);
    }

    /**
     * Shows a full-width, untitled dialog centred on a transparent background with two choices,
     * leave or evaluate.
     */
    private void showEvaluateDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.act_evaluate_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        // Leave: marks the evaluation as done so the onBackPressed call that follows takes the
        // normal back path and closes the page.
        contentView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            evaluationDone = true;
            onBackPressed();
            dialog.dismiss();
        });
        // Evaluate: opens the evaluation page for the current module and video id, then backs out
        // of this page as the leave button does.
        contentView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            evaluationDone = true;
            Intent intent = new Intent(this, VideoEvaluationActivity.class);
            intent.putExtra("module", module);
            intent.putExtra("videoid", currentVideoId);
            startActivity(intent);
            onBackPressed();
            dialog.dismiss();
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * 秒转换时间 为     "00:00:00" 的样式
     */
    private String formatTime(int time) {
        // Splits whole seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
        // then 125 gives 2 minutes, with 5 left, so the result is "01:02:05".
        int hour = time / 3600;
        time = time % 3600;
        int minute = time / 60;
        time = time % 60;
        return String.format("%02d:%02d:%02d", hour, minute, time);
    }

    // 请求当前视频的播放地址
    private void requestCurrentVideoUrl(boolean dismissLoading) {
        // Uses the activity's courseId, module and currentVideoId. If currentVideoId is empty,
        // requestVideoUrl does nothing.
        requestVideoUrl(courseId, module, currentVideoId, dismissLoading);
    }

    /**
     * 选择第一层的播放位置
     */
    private void selectFirstLevel() {
        // Chooses the level-one entry to play, records its index in ViewVideoAct.first, takes its
        // vid as currentVideoId and marks it checked.
        if (chapterList == null) {
            return;
        }
        // The loop does not break, so if several entries match, the last one wins. A known video
        // id takes precedence over historyTitle; if neither matches, the index restored from prefs
        // in parseIntent stays.
        for (int i = 0; i < chapterList.size(); i++) {
            // 如果currentVideoId不为空，则选中当前videoid的状态
            VideolistOne videolistOne = chapterList.get(i);
            if (!TextUtils.isEmpty(currentVideoId)) {
                if (TextUtils.equals(currentVideoId, videolistOne.getVid())) {
                    ViewVideoAct.first = i;
                }
            } else {
                if (!TextUtils.isEmpty(historyTitle)) {
                    if (TextUtils.equals(videolistOne.getTitle(), historyTitle)) {
                        ViewVideoAct.first = i;
                    }
                }
            }
        }
        // If the saved index is out of range (for example a saved 5 with only 3 chapters), it
        // falls back to index 0.
        if (chapterList.size() > 0) {
            try {
                currentOne = chapterList.get(ViewVideoAct.first);
            } catch (IndexOutOfBoundsException e) {
                ViewVideoAct.first = 0;
                currentOne = chapterList.get(ViewVideoAct.first);
            }
            currentVideoId = currentOne.getVid();
            chapterList.get(ViewVideoAct.first).setIscheck(true);
        }
    }

    /**
     * 选择第二层
     */
    private void selectSecondLevel() {
        // Finds the level-two entry by vid, or by historyTitle when no vid is known, and stores
        // both indexes in ViewVideoAct. As in the first level, the last match wins and the saved
        // indexes are kept when nothing matches.
        if (chapterList == null) {
            return;
        }
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() != null) {
                for (int j = 0; j < chapterList.get(i).getOnelist().size(); j++) {
                    VideolistTwo videolistTwo = chapterList.get(i).getOnelist().get(j);
                    if (!TextUtils.isEmpty(currentVideoId)) {
                        if (TextUtils.equals(currentVideoId, videolistTwo.getVid())) {
                            ViewVideoAct.first = i;
                            ViewVideoAct.second = j;
                        }
                    } else {
                        if (!TextUtils.isEmpty(historyTitle)) {
                            if (TextUtils.equals(videolistTwo.getTitle(), historyTitle)) {
                                ViewVideoAct.first = i;
                                ViewVideoAct.second = j;
                            }
                        }
                    }
                }
            }
        }
        if (chapterList.size() > 0) {
            try {
                // getOnelist() can be null for a chapter with no children; the fallback then
                // moves to the first chapter that has sections.
                currentTwo = chapterList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // Example: chapters [A with null list, B with 2 sections] and a saved first=0.
                // Reading A's list throws, index becomes 1, and playback starts at B's first
                // section.
                int index = firstChapterWithSections();
                ViewVideoAct.first = Math.max(index, 0);
                ViewVideoAct.second = 0;
                // If no chapter has sections, the indexes are left at 0,0 and the method returns.
                // currentTwo and currentVideoId keep their earlier values.
                if (index < 0) {
                    return;
                }
                currentTwo = chapterList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second);
            }
            // The chosen section's vid becomes the video to request, and the section is marked
            // checked for the catalogue.
            currentVideoId = currentTwo.getVid();
            (chapterList.get(ViewVideoAct.first).getOnelist().get(ViewVideoAct.second))
                    .setIscheck(true);
        }
    }

    /**
     * 选择第三层播放的位置
     */
    private void selectThirdLevel() {
        if (chapterList == null) {
            return;
        }
        // Searches every chapter, section and leaf for the vid, or for historyTitle when no vid is
        // known, storing all three indexes. The last match wins.
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() != null) {
                for (int j = 0; j < chapterList.get(i).getOnelist().size(); j++) {
                    if ((chapterList.get(i).getOnelist().get(j)).getTwolist() != null) {
                        for (int k = 0; k < (chapterList.get(i).getOnelist().get(j)).getTwolist().size(); k++) {
                            VideolistThree videolistThree = (chapterList.get(i).getOnelist().get(j)).getTwolist()
                                    .get(k);
                            if (!TextUtils.isEmpty(currentVideoId)) {
                                if (TextUtils.equals(currentVideoId, videolistThree.getVid())) {
                                    ViewVideoAct.first = i;
                                    ViewVideoAct.second = j;
                                    ViewVideoAct.third = k;
                                }
                            } else {
                                if (!TextUtils.isEmpty(historyTitle)) {
                                    if (TextUtils.equals(videolistThree.getTitle(), historyTitle)) {
                                        ViewVideoAct.first = i;
                                        ViewVideoAct.second = j;
                                        ViewVideoAct.third = k;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (chapterList.size() > 0) {
            try {
                // When the stored position does not fit, the fallback moves to the first section
                // that has a third-level list.
                currentThree = chapterList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second).getTwolist()
                        .get(ViewVideoAct.third);
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                // Resets to 0,0,0 before searching, so the indexes are consistent even when no
                // leaf is found and the method returns.
                ViewVideoAct.first = 0;
                ViewVideoAct.second = 0;
                ViewVideoAct.third = 0;
                if (!selectFirstThirdLevel()) {
                    return;
                }
                currentThree = chapterList.get(ViewVideoAct.first).getOnelist()
                        .get(ViewVideoAct.second).getTwolist()
                        .get(ViewVideoAct.third);
            }
            // Only the parent section is expanded here. The leaf's checked state comes from
            // parseThreeLevelList or from the catalogue fragment.
            currentVideoId = currentThree.getVid();
            (chapterList.get(ViewVideoAct.first).getOnelist().get(ViewVideoAct.second))
                    .setExpland(true);
        }
    }

    /**
     * Returns the index of the first chapter whose section list is non-null and non-empty, or -1
     * when there is none.
     */
    private int firstChapterWithSections() {
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() != null && chapterList.get(i).getOnelist().size() > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Points ViewVideoAct at the first leaf of the first section that has a non-empty third-level
     * list, and returns false when there is none.
     */
    private boolean selectFirstThirdLevel() {
        for (int i = 0; i < chapterList.size(); i++) {
            if (chapterList.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < chapterList.get(i).getOnelist().size(); j++) {
                if (chapterList.get(i).getOnelist().get(j).getTwolist() != null
                        && chapterList.get(i).getOnelist().get(j).getTwolist().size() > 0) {
                    ViewVideoAct.first = i;
                    ViewVideoAct.second = j;
                    ViewVideoAct.third = 0;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Connects player events to the controller's views and to the trial countdown. initPlayer
     * calls it once, after the player is bound.
     */
    private void setupPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int currentTime, int maxTime) {
                // The callback's times are multiplied by 1000 for the controller's seekTarget and
                // duration. The seek bar and the labels use them unscaled. For example, 65 and
                // 3725 give 65000/3725000 and the labels "00:01:05" and "01:02:05".
                mediaController.seekTarget = currentTime * 1000;
                mediaController.duration = maxTime * 1000;
                mediaController.seekBar.setMax(maxTime);
                mediaController.seekBar.setProgress(currentTime);
                mediaController.currentTimeView.setText(formatTime(currentTime));
                mediaController.totalTimeView.setText(formatTime(maxTime));
            }
        });
        player.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    case STATE_ERROR:
                        isPlaying = false;
                        break;
                    case STATE_INITIALIZED:
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case STATE_PREPARED:
                        // Only on the first prepare, and only when the controller asks for a
                        // network pause, playback is paused with playState 1 and the cover is
                        // shown instead of playing on.
                        if (firstPrepare && mediaController.networkPaused) {
                            // 首次准备完成且控制器要求暂停时，先暂停并显示封面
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
                        // Cleared after any prepare, so later videos started from the catalogue
                        // play without the cover pause.
                        firstPrepare = false;
                        break;
                    case STATE_STARTED:
                        isPlaying = true;
                        // Restarts the countdown one second after playback starts, and only if a
                        // countdown is active and was halted.
                        if (isCountingDown && resumeCountdown) {
                            resumeCountdown = false;
                            uiHandler.postDelayed(countdownTask, 1000);
                        }
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playPauseView.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PAUSED:
                        isPlaying = false;
                        // Pause and stop both cancel the pending tick and mark the countdown for
                        // resuming, so trial time is spent only during playback.
                        if (isCountingDown) {
                            resumeCountdown = true;
                            uiHandler.removeCallbacks(countdownTask);
                        }
                        mediaController.playPauseView.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STOPPED:
                        isPlaying = false;
                        if (isCountingDown) {
                            resumeCountdown = true;
                            uiHandler.removeCallbacks(countdownTask);
                        }
                        break;
                    // At the end the player is paused, the replay view is shown and the controls
                    // are hidden.
                    case STATE_PLAYBACK_COMPLETED:
                        isPlaying = false;
                        player.pause();
                        mediaController.showReplayView(0);
                        mediaController.controllerLayout.setVisibility(View.GONE);
                        break;
                    case STATE_IDLE:
                        isPlaying = false;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 保存当前位置
     */
    private void saveVideoPosition() {
        // Stores the three static tree indexes in this course's encrypted prefs. parseIntent reads
        // them back on the next launch as the default position.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("video_frist_postion", ViewVideoAct.first);
        editor.putInt("video_second_postion", ViewVideoAct.second);
        editor.putInt("video_third_postion", ViewVideoAct.third);
        editor.apply();
    }

    /**
     * Called from message 10. The true flag is passed through requestVideoUrl to requestApiFull as
     * dismissLoading.
     */
    private void reloadCurrentVideo() {
        requestCurrentVideoUrl(true);
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        // Binds the BJY player to the layout's player view and registers this activity for every
        // controller callback.
        videoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.fragment_video_alivc_controller);
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // 初始化播放器
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                // 设置优先选择的清晰度
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    // Definitions are listed from highest to lowest, as the preference order given
                    // to the player builder.
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }}).setLifecycle(getLifecycle()).setContext(this).build();
        // The view must be bound and the controller must have the player before the listeners are
        // added, because the callbacks use both.
        player.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(videoLayout);
        mediaController.setPlayer(player);
        setupPlayerListeners();
        player.supportLooping(false);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 目录、讲义、老师数据
        fragments = new ArrayList<>();
        // The list fragment is kept in listFragment so message 10 and 11 can call markChecked on
        // it. refreshFragments replaces both the list entry and this field.
        listFragment = new BJYViewVideoListFragment();
        fragments.add(listFragment);// 目录
        fragments.add(new HandOutFragment());// 讲义
        fragments.add(new IntroductionTeachersFragment());// 老师

        bottomLayout = findViewById(R.id.act_bjy_video_bottom_layout);
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        // 标题栏标题
        titleBarName = findViewById(R.id.title_bar_name);
        titleBarName.setText(title);
        // 三个选项点击事件
        shipingLayout = findViewById(R.id.shiping_ll);
        jiangyiLayout = findViewById(R.id.jiangyi_ll);
        teacherLayout = findViewById(R.id.teacher_ll);
        // TV和下边线
        shipingTv = findViewById(R.id.shiping_tv);
        jiangyiTv = findViewById(R.id.jiangyi_Tv);
        teacherTv = findViewById(R.id.teacher_Tv);
        lineShiping = findViewById(R.id.lineforbuypre1s);
        lineJiangyi = findViewById(R.id.lineforbuypre2s);
        lineTeacher = findViewById(R.id.lineforbuypre3s);
        shipingLayout.setOnClickListener(this);
        jiangyiLayout.setOnClickListener(this);
        teacherLayout.setOnClickListener(this);
        // viewpager初始化
        viewPager = findViewById(R.id.id_view_pager);

        // A limit of 2 keeps all three pages alive next to each other.
        viewPager.setOffscreenPageLimit(2);
        // No adapter exists yet. onHandlerMessage sets one later and then selects page 0.
        viewPager.setCurrentItem(1);// 默认选中第2页
        // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectShipingTab();
                        break;
                    case 1:
                        selectJiangyiTab();
                        break;
                    case 2:
                        selectTeacherTab();
                        break;
                }
            }
        });
        // 上方播放布局小的飘字提示
        tipLayout = findViewById(R.id.id_rl_one);
        timeText = findViewById(R.id.id_tv_time);
        leftTitle = findViewById(R.id.id_tv_left_title);
        findViewById(R.id.id_tv_to_next).setOnClickListener(this);
    }

    // 三个选择项卡切换
    private void selectJiangyiTab() {
        jiangyiTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        teacherTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.GONE);
        lineJiangyi.setVisibility(View.VISIBLE);
        lineTeacher.setVisibility(View.GONE);
    }

    private void selectTeacherTab() {
        teacherTv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyiTv.setTextColor(getResources().getColor(R.color.g333333));
        lineShiping.setVisibility(View.GONE);
        lineJiangyi.setVisibility(View.GONE);
        lineTeacher.setVisibility(View.VISIBLE);
    }

    /**
     * 获取视频列表
     */
    public void loadVideoList(String dataType) {
        // Does nothing when courseId or the type is null. Otherwise it posts the list request with
        // account, course, type, IP and "androidapp".
        if (courseId != null && dataType != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", App.loadAccount(activityContext).getUid());
            map.put("sessionid", App.loadAccount(activityContext).getSessionid());
            map.put("courseid", courseId);
            map.put("type", dataType);
            map.put("ip", NetworkUtils.getIpAddress());
            map.put("from", "androidapp");
            showLoading(false);
            // On success it stores the purchase and trial values and parses the tree by grade. It
            // then either shows the free-card dialog or posts message 10 and sets up the download
            // button, tip and countdown.
            HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/video/getvideolist", "【动态视频】获取视频列表", map, response -> {
                dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errCode = jsonObject.optInt("errcode");
                    // A non-zero errcode returns before the trial handling and before message 10,
                    // so no video is chosen or requested.
                    if (errCode != 0) {
                        return;
                    }
                    memberSystemId = jsonObject.optString("memberSysId");
                    shareStatus = jsonObject.optString("isshare");
                    grade = jsonObject.optInt("grade");
                    isBuy = jsonObject.optInt("isBuy");
                    isShowFreeCard = jsonObject.optInt("isShowFreeCard");
                    freeWatchLength = jsonObject.optInt("freeWatchLength");
                    restWatchTime = jsonObject.optInt("restWatchTimeLength");

                    // A missing or empty list leaves chapterList as it was, because each parser
                    // clears it only after its own empty check.
                    if (jsonObject.has("list")) {
                        JSONArray listArray = jsonObject.optJSONArray("list");
                        if (grade == 1) {// 只有一层
                            parseOneLevelList(listArray);
                        } else if (grade == 2) {// 有两层
                            parseTwoLevelList(listArray);
                        } else if (grade == 3) {// 有三层
                            parseThreeLevelList(listArray);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A JSONException also reaches this point, using whatever values were parsed
                // before the failure.
                if (isShowFreeCard == 1) {
                    // 显示体验卡时长对话框
                    TimeLimitDialog timeLimitDialog = new TimeLimitDialog(BJYViewVideoAct.this,
                            DateStringUtils.toMinutesString(freeWatchLength));
                    timeLimitDialog.show();
                    timeLimitDialog.setOnDismissListener(new ViewVideoDismissListener(BJYViewVideoAct.this));
                } else {
                    // Message 10 is queued before the trial flags below are set. It is handled
                    // after this callback returns, so it sees them.
                    uiHandler.sendEmptyMessage(10);
                    if (isBuy == 1) {
                        mediaController.setDownbtnvisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);
                    } else {
                        mediaController.setDownbtnvisibility(View.GONE);
                        // A remaining time of 0 only shows the expired text here. The purchase
                        // dialog comes later, from showPurchaseDialogIfNeeded when a non-free
                        // video is loaded.
                        if (restWatchTime == 0) {
                            timeText.setText("");
                            leftTitle.setText("体验卡已过期");
                        } else {
                            isCountingDown = true;
                            resumeCountdown = true;
                        }

                        // The tip appears only when the trial has a length and less than 300
                        // remains. For example, 120 remaining shows it and 600 hides it.
                        if (freeWatchLength > 0) {
                            if (restWatchTime < 300) {
                                tipLayout.setVisibility(View.VISIBLE);
                            } else {
                                tipLayout.setVisibility(View.GONE);
                            }
                        } else {
                            tipLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }, volleyError -> {
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            });

        }

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * 重新获取视频列表并刷新界面
     */
    public void reloadVideoList() {
        // Reloads the tree only. It does not touch the purchase or trial fields and does not post
        // message 10, so the playing video stays; the pages are then rebuilt.
        if (courseId == null || module == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("courseid", courseId);
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("type", module);
        map.put("ip", NetworkUtils.getIpAddress());
        map.put("from", "androidapp");
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/video/getvideolist", "【动态视频】获取视频列表", map, response -> {
            dismissLoadingDialog();
            try {
                JSONObject jsonObject = new JSONObject(response);
                int errCode = jsonObject.optInt("errcode");
                if (errCode != 0) {
                    return;
                }
                // grade is overwritten before parsing. A response without a list can still change
                // which markChecked call later runs.
                grade = jsonObject.optInt("grade");
                if (jsonObject.has("list")) {
                    JSONArray listArray = jsonObject.optJSONArray("list");
                    if (grade == 1) {// 只有一层
                        parseOneLevelList(listArray);
                    } else if (grade == 2) {// 有两层
                        parseTwoLevelList(listArray);
                    } else if (grade == 3) {// 有三层
                        parseThreeLevelList(listArray);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pagerAdapter != null) {
                pagerAdapter.refreshFragments();
            }
        }, volleyError -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });

    }

    /**
     * True only when the last loaded video's isfree is "1". It is false before any video has
     * loaded, because isFreeFlag is null.
     */
    public boolean initBaseState() {
        return TextUtils.equals("1", isFreeFlag);
    }

    /**
     * An empty title is returned as null, the same as a missing one.
     */
    public String getVideoTitle() {
        if (!TextUtils.isEmpty(videoTitle)) {
            return videoTitle;
        } else {
            return null;
        }
    }

    /**
     * 未购买且体验卡时长用完时显示购买对话框，显示时返回true
     */
    public boolean showPurchaseDialogIfNeeded() {
        // Fires only for an unbought course whose remaining trial time is exactly 0. Returning
        // true tells onJsonSuccess to stop before playback.
        if (isBuy != 1 && restWatchTime == 0) {
            // The boolean argument is true when the course had no free watch length at all, as
            // opposed to a trial that has run out.
            TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, "9000109", freeWatchLength == 0,
                    new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent intent = new Intent(activityContext, CommodityDetailsActivity.class);
                    intent.putExtra("id", memberSystemId);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            });
            timeLimitDialog.show();
            return true;
        }
        return false;
    }

    /**
     * Leaves come from Gson. Chapters and sections are built by hand from the "one", "onelist",
     * "two" and "twolist" fields. A chapter with no sections gets no section list, and a section
     * with no leaves gets no leaf list.
     */
    private void parseThreeLevelList(JSONArray list) {
        if (list == null || list.length() == 0) {
            return;
        }
        // Cleared only after the empty check, so an empty response keeps the previous tree.
        chapterList.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject listObject = list.optJSONObject(i);
            VideolistOne videolistOne = new VideolistOne();
            videolistOne.setOne(listObject.optString("one"));
            JSONArray onelist = listObject.optJSONArray("onelist");
            ArrayList<VideolistTwo> oneslist = new ArrayList<>();
            if (onelist != null && onelist.length() != 0) {
                for (int j = 0; j < onelist.length(); j++) {
                    JSONObject twoListObject = onelist.optJSONObject(j);
                    VideolistTwo videolistTwo = new VideolistTwo();
                    videolistTwo.setTwo(twoListObject.optString("two"));
                    // By default the first section of the first chapter is expanded and its first
                    // leaf is checked. If chapter 0 has no sections, nothing is pre-marked.
                    if (i == 0 && j == 0) {
                        videolistTwo.setExpland(true);
                    }
                    JSONArray twolist = twoListObject.optJSONArray("twolist");
                    ArrayList<VideolistThree> threelist = new ArrayList<>();
                    if (twolist != null && twolist.length() != 0) {
                        for (int k = 0; k < twolist.length(); k++) {
                            JSONObject threeListObject = twolist.optJSONObject(k);
                            // A new Gson instance is created for each leaf.
                            VideolistThree videolistThree = new Gson().fromJson(threeListObject.toString(),
                                    VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                videolistThree.setIscheck(true);
                            }
                            threelist.add(videolistThree);
                        }
                        videolistTwo.setTwolist(threelist);
                    }
                    oneslist.add(videolistTwo);
                }
                videolistOne.setOnelist(oneslist);
            }
            chapterList.add(videolistOne);
        }
    }

    /**
     * 解析两层列表
     */
    private void parseTwoLevelList(JSONArray list) {
        // Sections are filled straight from JSON by Gson. A chapter with a missing or empty
        // "onelist" keeps a null section list, which selectSecondLevel handles through its
        // fallback.
        if (list == null || list.length() == 0) {
            return;
        }
        chapterList.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject listObject = list.optJSONObject(i);
            VideolistOne videolistOne = new VideolistOne();
            videolistOne.setOne(listObject.optString("one"));
            JSONArray onelist = listObject.optJSONArray("onelist");
            ArrayList<VideolistTwo> oneslist = new ArrayList<>();
            if (onelist != null && onelist.length() != 0) {
                for (int j = 0; j < onelist.length(); j++) {
                    JSONObject twoListObject = onelist.optJSONObject(j);

                    VideolistTwo videolistTwo = new Gson().fromJson(twoListObject.toString(), VideolistTwo.class);
                    oneslist.add(videolistTwo);
                }
                videolistOne.setOnelist(oneslist);
            }
            chapterList.add(videolistOne);
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // Message codes: 2 reports the play position, 10 picks and requests a video after a list
        // load, 11 refreshes the pages after a video address arrives, and 21 is one countdown
        // tick. Other codes go to the base class.
        switch (msg.what) {
            case 2:
                // 上报播放进度
                if (player != null) {
                    // playPosition is refreshed on every heartbeat, even when it is not reported.
                    playPosition = player.getCurrentPosition();
                    if (!TextUtils.isEmpty(currentVideoId) && playPosition > 0) {
                        progressReporter.reportVideoPosition(currentVideoId, String.valueOf(playPosition / 1000), module, videoTitle, courseId);
                    }
                }
                break;
            // Choosing the video must come before the adapter is built, because getItem packs
            // currentVideoId and chapterList into the catalogue arguments.
            case 10:// 处理该播放哪一个视频等逻辑
                if (grade == 1) {
                    // 如果时一个层级
                    selectFirstLevel();
                } else if (grade == 2) {
                    // 如果两个层级
                    selectSecondLevel();
                } else if (grade == 3) {
                    // 如果是3个层级
                    selectThirdLevel();
                }
                // 加载碎片
                if (pagerAdapter == null) {
                    // The first list load creates the adapter and selects page 0. Later loads
                    // rebuild all three fragments instead.
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                // 标识当前播放视频,和当前播放的标题头
                if (grade == 1) {
                    listFragment.markCheckedLevelOne();
                }
                if (grade == 2) {
                    listFragment.markCheckedLevelTwo();
                }
                if (grade == 3) {
                    listFragment.markCheckedLevelThree();
                }
                // Requests the address of the video just chosen. Its response arrives in
                // onJsonSuccess or sendMessage under code 775.
                reloadCurrentVideo();
                break;
            case 11:
                // A study record is added only when the launch title equals "章节课". It uses
                // motionVideoData's title, which onJsonSuccess sets before posting this message.
                if (TextUtils.equals("章节课", this.title)) {
                    StudyRecordManager.getInstance().addStudyRecord(activityContext, motionVideoData.getTitle(), this.courseId, this.currentVideoId);
                }
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                if (grade == 1) {
                    listFragment.markCheckedLevelOne();
                }
                if (grade == 2) {
                    listFragment.markCheckedLevelTwo();
                }
                if (grade == 3) {
                    listFragment.markCheckedLevelThree();
                }

                break;
            // Message 21 is posted by countdownTask once per second after each decrement.
            case 21:
                // Expiry: shows the tip, sends a final position report and saves watch time, then
                // stops and releases the player, shows the cover and offers a purchase.
                if (restWatchTime == 0) {
                    tipLayout.setVisibility(View.VISIBLE);
                    uiHandler.obtainMessage(2).sendToTarget();
                    // 保存播放进度
                    if (player != null && !TextUtils.isEmpty(currentVideoId)) {
                        videoRecorder.reportWatchVod(currentVideoId, module);
                    }
                    isCountingDown = false;
                    timeText.setText("");
                    leftTitle.setText("体验卡已过期");
                    player.stop();
                    player.release();
                    mediaController.showVideoCover();
                    // countdownTask queued its next run before this message was handled. Removing
                    // the callbacks here cancels that pending run, so the count stops at 0.
                    uiHandler.removeCallbacks(countdownTask);
                    showPurchaseDialogIfNeeded();
                } else {
                    // With time left, the tip shows below 300. For example, 301 becomes 300 after
                    // a tick and the tip stays hidden; the next tick gives 299 and shows it.
                    if (restWatchTime < 300) {
                        tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        tipLayout.setVisibility(View.GONE);
                    }
                    timeText.setText(DateStringUtils.formatHms(restWatchTime));
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int requestCode) {
        // Only the video-address request (775) is handled here.
        if (requestCode != 775) {
            return;
        }
        motionVideoData = new Gson().fromJson(json.toString(), MotionVideoData.class);
        if (motionVideoData != null) {
            // For a video that is not free, a shown purchase dialog stops the process before the
            // position is saved or playback starts. A free video skips that check.
            if (!TextUtils.equals("1", motionVideoData.getIsfree())) {
                if (showPurchaseDialogIfNeeded())
                    return;
            }
            isFreeFlag = motionVideoData.getIsfree();
            // 保存当前视频ID序号
            saveVideoPosition();
            JSONObject parmas = null;
            try {
                // "parameters" is a string holding its own JSON object with "vid" and "token". If
                // it does not parse, both stay null and the error toast below is shown.
                parmas = new JSONObject(json.optString("parameters").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String videoId = null;
            String videoToken = null;
            if (parmas != null) {
                videoId = parmas.optString("vid");
                videoToken = parmas.optString("token");
            }
            // Playback needs both values. The vid is later parsed with Long.parseLong, so it must
            // be a decimal number in long range.
            if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoToken)) {
                vodId = videoId;
                vodToken = videoToken;
                mediaController.setTitle(motionVideoData.getTitle());
                mediaController.setVodId(videoId);
                setupPlayerWithVid(videoId, videoToken);
                // isEvaluation为1时返回不再弹出评价对话框
                if ("1".equals(motionVideoData.getIsEvaluation())) {
                    evaluationDone = true;
                }
                // videoTitle is set only here, after playback setup, so getVideoTitle returns null
                // until the first address has loaded.
                videoTitle = motionVideoData.getTitle();
                mediaController.setVideocover(motionVideoData.getCover());
                // Message 11 rebuilds the pages so the handout and teacher fragments receive the
                // new motionVideoData.
                uiHandler.sendEmptyMessage(11);
            } else {
                ToastUtils.makeText(activityContext,
                        "未获取到该视频播放地址，请联系客服！", Toast.LENGTH_LONG).show();
            }
        } else {
            showMessageResource(R.string.unknown_error);
        }
    }

    @Override
    public void onDownloadClick(final boolean isVideo) {
        // The callbacks are created first, but the dialog is shown only after the null check
        // below. Each callback checks its own inputs again when chosen.
        DownloadChoiceDialog downloadChoiceDialog = new DownloadChoiceDialog(this, new DownloadChoiceDialog.DownloadChoiceCallback() {
            @Override
            public void onVideoDownload() {
                // Video download needs the vid and token from the last address response. Both are
                // passed along with the course and video titles, module and currentVideoId.
                if (!TextUtils.isEmpty(vodId) && !TextUtils.isEmpty(vodToken)) {
                    DownloadLauncher.startDownload(true, (BaseActivity) activityContext, isVideo, "", "",
                            App.getInstance().firstCourse.getTitle(), courseId,
                            "", "", title, module, getVideoTitle(),
                            "", "", "", currentVideoId, vodId, vodToken,
                            true, true, DownloadType.Video);
                } else {
                    showMessageDialog("视频ID为空，无法下载");
                }
            }

            @Override
            public void onHandoutDownload() {
                // Handout download needs a non-empty kejianurl from the current motionVideoData.
                if (motionVideoData != null && !TextUtils.isEmpty(motionVideoData.getKejianurl())) {
                    CourseCacheHelper.downloadPdf((BaseActivity) activityContext, isVideo,
                            motionVideoData.getKejianurl(), "", "", App.getInstance().firstCourse.getTitle(), courseId,
                            "", "", title, module, "", getVideoTitle(), "", "", "",
                            currentVideoId, true, true);
                } else {
                    showMessageDialog("讲义为空，无法下载");
                }
            }
        });
        // motionVideoData is only set after a video address has loaded.
        if (motionVideoData == null) {
            showMessageDialog("视频ID为空，无法下载");
            return;
        }
        // The dialog receives whether the video and the handout PDF are already cached, plus the
        // title and handout URL to show.
        downloadChoiceDialog.showChoices(DownloadLauncher.isVideoCached(currentVideoId),
                CourseCacheHelper.isPdfCached(activityContext, courseId, "", module, motionVideoData.getKejianurl(), currentVideoId),
                getVideoTitle(), motionVideoData.getKejianurl());
    }

    @Override
    public void onScaleChanged(boolean isFullScreen) {
        // In fullscreen, the title bar, the status background and the bottom pager area are hidden
        // so the player fills the screen; leaving fullscreen shows them again.
        if (isFullScreen) {
            // 全屏状态
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNetworkChanged(boolean onUnicom) {
    }

    @Override
    public String[] getShareData() {
        prepareShare();
        // Returns title, content and a fixed promotion line, in that order, for the controller's
        // share action.
        return new String[]{shareTitle, shareContent,
                "示例学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    private void prepareShare() {
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        // Stores the controller's lock state, which onBackPressed checks first.
        this.isLocked = isLocked;
    }

    /**
     * 体验卡倒计时，每秒发送一次消息21
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrements first and then posts message 21, so the handler sees the new value. It
            // re-posts itself every second until message 21 or a pause removes it.
            restWatchTime--;
            uiHandler.sendEmptyMessage(21);
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 解析启动意图
     */
    private void parseIntent(Intent intent) {
        // Reads the launch extras and restores the tree position saved for this account, course
        // and module.
        title = intent.getStringExtra("title");
        typeTitle = intent.getStringExtra("typeTitle");
        // Falls back to the title when typeTitle is missing or empty.
        if (typeTitle == null || typeTitle.isEmpty()) {
            typeTitle = title;
        }
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        historyTitle = intent.getStringExtra("videohistoryTitle");
        intent.getBooleanExtra("isHomeVideo", false);
        isUnitMode = intent.getBooleanExtra("isUnit", false);
        currentVideoId = intent.getStringExtra("kpid");
        memberSystemId = intent.getStringExtra("memberSystemid");
        isPushPage = intent.getBooleanExtra("isPushPage", false);
        // 用于后续保存当前播放位置的Key
        String prefName = App.loadAccount(activityContext) + courseId + module;
        // Creates the encrypted prefs with a name that joins the account value, courseId and
        // module, so each course and module keeps its own saved position.
        prefs = new CipherSharedPreferences(activityContext, prefName, Context.MODE_PRIVATE);
        // Each index is copied into both the current and the _old static fields in ViewVideoAct,
        // with 0 when nothing was saved. The selectXLevel methods use these as the default
        // position.
        ViewVideoAct.frist_old = ViewVideoAct.first = prefs.getInt("video_frist_postion", 0);
        ViewVideoAct.second_old = ViewVideoAct.second = prefs.getInt("video_second_postion", 0);
        ViewVideoAct.third_old = ViewVideoAct.third = prefs.getInt("video_third_postion", 0);
    }

    /**
     * 设置播放器参数
     */
    private void setupPlayerWithVid(String videoId, String videoToken) {
        // Both values must be non-empty. The player is loaded with the vid as a long together with
        // its token.
        if (!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(videoToken)) {
            player.setupOnlineVideoWithId(Long.parseLong(videoId), videoToken);
        }
    }

    /**
     * 解析一层的列表
     */
    private void parseOneLevelList(JSONArray list) {
        // Each entry is mapped straight to a VideolistOne by Gson, replacing the previous tree
        // unless the list is empty.
        if (list == null || list.length() == 0) {
            return;
        }
        chapterList.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject listObject = list.optJSONObject(i);

            VideolistOne videolistOne = new Gson().fromJson(listObject.toString(), VideolistOne.class);
            chapterList.add(videolistOne);
        }
    }

    // 获取播放视频地址
    public void requestVideoUrl(String courseId, String module, String videoId, boolean dismissLoading) {
        // An empty video id ends the call before any state changes.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // currentVideoId is updated before the response arrives, so a later heartbeat or record
        // already uses the new id.
        currentVideoId = videoId;
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        // For pages opened from a push, the vid is sent as a small JSON object with an empty date,
        // encrypted by CryptoUtils.encrypt. Otherwise it is sent as plain text.
        if (isPushPage) {
            // 推送过来的页面需要加密vid
            params.put("vid", CryptoUtils.encrypt("{\"vid\":\"" + videoId + "\",\"date\":\"\"}", "YOUR_VID_KEY"));
        } else {
            params.put("vid", videoId);
        }
        params.put("ip", NetworkUtils.getIpAddress());
        // The "ld" definition is always requested here, while the player builder lists its own
        // preferred definitions.
        params.put("definition", "ld");
        params.put("market", App.channelName);
        // Request code 775 routes success to onJsonSuccess and server errors to sendMessage.
        requestApiFull(App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, 775, dismissLoading, true);
    }

    @Override
    protected void sendMessage(int requestCode, int errCode, String msg) {
        // Handles server errors from the video-address request. Codes other than 40036 and 10003
        // are ignored here.
        if (requestCode == 775) {//获取VID token Code
            switch (errCode) {
                // 40036 opens the purchase dialog, but only if the course is unbought and the
                // trial time is 0.
                case 40036:
                    showPurchaseDialogIfNeeded();
                    break;

                // 10003 asks the user to sign an agreement. The first button opens the signing
                // page for this course, and the second closes this page.
                case 10003:
                    showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (d, which) -> {
                        activityContext.startActivity(new Intent(activityContext, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false));
                    }, "返 回", (d, which) -> {
                        finish();
                    }, true);
                    break;
            }

        }
    }

    // 目录、讲义、老师三页的适配器
    class VideoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept so refreshFragments can remove every fragment that this manager holds.
         */
        private FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds fresh arguments on each call and sets them on the cached fragment for that
            // position. Page 0 gets the catalogue data, page 1 the handout data, and page 2 the
            // video data as JSON.
            Bundle b = new Bundle();
            if (position == 0) {// 目录
                b.putString("kpid", currentVideoId);
                b.putString("module", module);
                b.putBoolean("isExpand", true);
                // chapterList goes into the bundle as a Serializable, which is why the catalogue
                // page is rebuilt after each reload.
                b.putSerializable("beanlist", chapterList);
                b.putString("videohistoryTitle", historyTitle);
                // The level count is passed under the key "gradle".
                b.putInt("gradle", grade);
                b.putString("isshare", shareStatus);
                b.putString("courseId", courseId);
                b.putString("module", module);

                if (isPushPage)
                    b.putBoolean("isPushPage", true);
                // 把数据投递给Fragment中去
                fragments.get(position).setArguments(b);
            } else if (position == 1) {//讲义
                if (motionVideoData != null) {
                    b.putString("motionVideoData", new Gson().toJson(motionVideoData));
                    b.putString("title", motionVideoData.getTitle());
                    b.putString("kejianurl", motionVideoData.getKejianurl());
                }
                b.putString("kpid", currentVideoId);
                // 把数据投递给Fragment中去
                fragments.get(position).setArguments(b);
            } else if (position == 2) {
                // When no video has loaded, Gson turns the null value into the text "null".
                b.putString("motionVideoData", new Gson().toJson(motionVideoData));
                fragments.get(position).setArguments(b);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Always three pages: catalogue, handout and teacher.
            return fragments.size();
        }

        // 移除旧的fragment并重新创建
        public void refreshFragments() {
            // Removes every fragment in the activity's manager, then creates three new instances.
            // listFragment is reassigned, so the markChecked calls reach the new catalogue.
            List<Fragment> allFragments = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : allFragments) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fragments.clear();

            listFragment = new BJYViewVideoListFragment();// 目录
            fragments.add(listFragment);
            fragments.add(new HandOutFragment());// 讲义
            fragments.add(new IntroductionTeachersFragment());// 老师

            // Calls notifyDataSetChanged through the outer pagerAdapter field, which holds this
            // adapter. getItemPosition then makes the pager rebuild every page with fresh
            // arguments.
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every page tells the pager that none of its current
            // pages are valid, so notifyDataSetChanged recreates all three.
            return POSITION_NONE;
        }
    }
}
