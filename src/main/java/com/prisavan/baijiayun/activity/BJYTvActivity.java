/*
 * Runs one on-demand video screen: it reads the course, kpid and an optional outline from the
 * intent, builds a player bound to a media controller, and shows the outline and the handout in
 * two pager tabs. Playback is driven by request callbacks: message 25139 fills the outline, and
 * message 776 returns a video id and token that setupVideo hands to the player. When a video
 * completes, playNextKnowPoint walks the fst/snd/trd outline to the next entry and requests its
 * detail, which starts the same cycle again. Two timer tasks report watch records and play
 * positions until onDestroy stops them and releases the player.
 */
package com.prisavan.baijiayun.activity;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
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
import com.prisavan.activities.VIPCoursesActivity;
import com.prisavan.activities.VideoEvaluationActivity;
import com.prisavan.baijiayun.fragment.BJYTvListFragment;
import com.prisavan.baijiayun.view.BJYVideoMediaController;
import com.prisavan.bean.ClassListBaen;
import com.prisavan.bean.HandoutBean;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.StudyRecordTimer;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百家云点播视频播放页面，包含视频列表与讲义两个标签页
 * 实现BJYVideoMediaController的各回调接口，处理视频操作之后的回调
 */
public class BJYTvActivity extends BaseActivity implements View.OnClickListener, BJYVideoMediaController
        .OnDownloadListener, BJYVideoMediaController.OnScaleChangeListener,
        BJYVideoMediaController.ShareListener, BJYVideoMediaController.OnNetworkChangeListener , BJYVideoMediaController.OnReplayListener , BJYVideoMediaController.OnLockChangeListener{

    private View statusBackground;
    private View fragmentVideoLayout;
    private  View titleBar ;
    private  View bottomLayout ;
    private  BJYVideoMediaController mediaController ;

    private BJYPlayerView playerView ;
    private IBJYVideoPlayer videoPlayer ;
    private String shareTextOne ;
    private String shareTextTwo ;
    private String videoId;
    private String playToken;
    private LinearLayout shipingLayout;
    private TextView shipingTab;
    private LinearLayout handoutLayout;
    private TextView handoutTab;
    private View videoTabLine;
    private View handoutTabLine;
    private ViewPager viewPager;
    public ClassListBaen classListBean;
    private HandoutBean handoutBean;
    private TvPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private String title;
    public String module;
    public String videoName;
    private String titlePrefix;
    /**
     * Set when the server marks the video as evaluated or when either evaluation-dialog button is
     * pressed; onBackPressed only offers the dialog while this is false and needEvaluate is true.
     */
    private boolean isEvaluated = false;
    private boolean needEvaluate = false;
    /**
     * When true, each detail or outline response marks kpid as the playing entry in the list
     * fragment's tree adapter; playNextKnowPoint sets it before loading the next entry.
     */
    public boolean isFromList = false;
    /**
     * Last position read from the player on each progress tick; a report is sent only when it is
     * above zero.
     */
    private long lastPlayPosition = -1L;
    /**
     * True only until the first STATE_PREPARED, so the network-pause handling there applies to the
     * first video alone.
     */
    private boolean isFirstPrepared = true;
    /**
     * Mirrors the controller's lock state; while true, onBackPressed ignores back presses
     * entirely.
     */
    private boolean isScreenLocked = false;
    private boolean isHomeVideo;
    private String memberSystemId;
    private TextView titleBarName;
    private ImageView backButton;
    private String courseId;
    public CipherSharedPreferences prefs;
    private StudyRecordTimer playHistoryRecorder;
    private VideoPositionReporter studyTimeRecorder;
    /**
     * Cleared on each playback completion and set through onReplayChanged; the delayed
     * auto-advance checks it and skips playNextKnowPoint if it became true within the 3 second
     * wait.
     */
    private boolean isPlaybackCompleting = false;

    /**
     * Only posts message 2 to uiHandler, so the position report itself runs in onHandlerMessage
     * rather than inside the timer callback.
     */
    private TimerTask progressTimerTask = new TimerTask() {
        @Override
        public void run() {
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };
    /**
     * Skips the watch-record report until a player exists and a kpid has been set, so ticks that
     * arrive before the first load send nothing.
     */
    private TimerTask playRecordTimerTask = new TimerTask() {
        @Override
        public void run() {
            if(videoPlayer != null && !TextUtils.isEmpty(kpid)) {
                playHistoryRecorder.reportWatchVod(kpid, module);
            }
        }
    };
    public String kpid;
    /**
     * Only the value 1 makes loadCurrentKnowPoint load anything; it defaults to 1 when the intent
     * has no extra, and playNextKnowPoint sets it back to 1.
     */
    public int isClass;
    /**
     * Time of the last throttled auto-advance to an entry that is neither bought nor free; such
     * advances are allowed only when more than nextClickInterval (4000 ms) has passed since then.
     */
    private long lastNextClickTime = 0;
    private long nextClickInterval = 4000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持亮屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_bjy_tv);
        // Created before readIntentExtras and initViews, because playNextKnowPoint and other later
        // calls write through this object.
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // Must run before initViews, which shows the title and calls refreshKnowPoint, and that
        // reads courseId, kpid, isClass and the outline parsed here.
        readIntentExtras(getIntent());
        initViews();
        initPlayer();
        // The recorders are created after the player because both timer tasks read videoPlayer and
        // kpid on each tick.
        playHistoryRecorder = new StudyRecordTimer(activityContext);
        playHistoryRecorder.startTimer(playRecordTimerTask);
        studyTimeRecorder = new VideoPositionReporter(activityContext);
        studyTimeRecorder.setCurrentCourse(App.getInstance().firstCourse);
        studyTimeRecorder.startReporting(progressTimerTask);
    }

    /**
     * Builds the player with looping and background audio off and breakpoint play on, binds it to
     * the player view and the controller, and registers this activity for every controller
     * callback it implements.
     */
    private void initPlayer() {
        //设置视频视图 设置视频封面 设置视频封面展示模式即填充方式
        fragmentVideoLayout = findViewById(R.id.fragment_video_layout);
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController =  findViewById(R.id.fragment_video_alivc_controller);
        mediaController.setReplayTipTxt("当前视频已播放完成\n即将自动进入下一个视频");
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        // 创建视频配置对象
        videoPlayer = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    // Definitions are listed from highest to lowest quality; this order is passed
                    // to the player as its preference list.
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())
                .setContext(this)
                .build();

        // The view must be bound and the controller given its listeners and player before
        // bindPlayerListeners, because those listeners write straight into controller fields.
        videoPlayer.bindPlayerView(playerView);
        playerView.setRenderType(0);
        mediaController.setOnScaleChangeListener(this);
        mediaController.setOnReplayChangeListener(this);
        mediaController.setShareListener(this);
        mediaController.setNetWorkChangeListener(this);
        mediaController.setOnDownloadListener(this);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(fragmentVideoLayout);
        mediaController.setPlayer(videoPlayer);
        bindPlayerListeners();
        videoPlayer.supportLooping(false);
    }

    /**
     * Looks up the title bar, tab and pager views, wires tab clicks and the back button, and then
     * starts loading the current entry.
     */
    private void initViews() {
        statusBackground = findViewById(R.id.statu_background);
        titleBar = findViewById(R.id.title_bar);
        bottomLayout = findViewById(R.id.act_video_bottom_layout);
        viewPager = findViewById(R.id.id_view_pager);
        shipingLayout = findViewById(R.id.shiping_ll);
        handoutLayout = findViewById(R.id.jiangyi_ll);
        shipingTab = findViewById(R.id.shiping_tv);
        handoutTab =  findViewById(R.id.jiangyi_Tv);
        videoTabLine = findViewById(R.id.lineforbuypre1s);
        handoutTabLine = findViewById(R.id.lineforbuypre2s);
        // 设置标题名称
        titleBarName = findViewById(R.id.title_bar_name);
        titleBarName.setText(title);
        // 为返回按钮添加点击事件
        backButton = findViewById(R.id.act_tv_back);
        shipingLayout.setOnClickListener(this);
        handoutLayout.setOnClickListener(this);
        backButton.setOnClickListener(v -> onBackPressed());

        // Keeps the tab underline and colours in step when the user swipes pages, since tab clicks
        // and swipes both change the page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        selectVideoTab();
                        break;
                    case 1:
                        selectHandoutTab();
                        break;
                    default:
                        break;
                }
            }
        });
        // Runs before initPagers; the fragments list is only read later, when message 25139 or a
        // detail response builds the pager, so it exists by then.
        refreshKnowPoint();
        initPagers();
    }

    /**
     * Creates the two page fragments once; the adapter later hands out these same instances, and
     * reloadFragments replaces them in this list.
     */
    private void initPagers() {
        // With only two pages, a limit of 2 keeps both fragments alive while either page is shown.
        viewPager.setOffscreenPageLimit(2);
        fragments = new ArrayList<>();
        fragments.add(new BJYTvListFragment());
        fragments.add(new HandOutFragment());
    }

    /**
     * The two tab selectors are mirror images: one shows its underline and theme colour and the
     * other reverts to the plain grey text colour.
     */
    private void selectHandoutTab() {
        videoTabLine.setVisibility(View.GONE);
        handoutTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shipingTab.setTextColor(getResources().getColor(R.color.g333333));
        handoutTabLine.setVisibility(View.VISIBLE);
    }

    private void selectVideoTab() {
        videoTabLine.setVisibility(View.VISIBLE);
        shipingTab.setTextColor(getResources().getColor(R.color.theme_bar_title));
        handoutTab.setTextColor(getResources().getColor(R.color.g333333));
        handoutTabLine.setVisibility(View.GONE);
    }

    /**
     * Shows a full-width dialog centred in the window, offering to leave or to open the evaluation
     * screen for the current module and kpid.
     */
    private void showEvaluateDialog() {
        Dialog evaluateDialog = new Dialog(BJYTvActivity.this, R.style.dialog_style);
        View view = LayoutInflater.from(BJYTvActivity.this).inflate(R.layout.act_evaluate_dialog, null);
        Window dialogWindow = evaluateDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // Has to come before setContentView further down, because Android rejects window
            // features requested after content is set.
            evaluateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
            dialogWindow.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }

        // isEvaluated is set before calling onBackPressed so that the call falls through to the
        // normal back action instead of opening this dialog again.
        view.findViewById(R.id.sevaluate_leave).setOnClickListener(view1 -> {
            isEvaluated = true;
            onBackPressed();
            evaluateDialog.dismiss();
        });
        // Starts the evaluation screen and then leaves this one, again marking the video as
        // evaluated first so that the back press does not loop back into the dialog.
        view.findViewById(R.id.evaluate_evaluate).setOnClickListener(view1 -> {
            startActivity(new Intent(activityContext, VideoEvaluationActivity.class)
                    .putExtra("module", module)
                    .putExtra("videoid", kpid));
            isEvaluated = true;
            onBackPressed();
            evaluateDialog.dismiss();
        });
        evaluateDialog.setContentView(view);
        evaluateDialog.show();
    }

    /**
     * Checks its cases in a fixed order: a locked screen swallows the press, fullscreen is left
     * before anything else, then the evaluation dialog may appear, and only then does the activity
     * close.
     */
    @Override
    public void onBackPressed() {
        if(isScreenLocked){
            return;
        }

        // Leaving fullscreen takes one back press, so a second press is needed to reach the
        // evaluation or close step.
        if(videoPlayer != null && mediaController.isFullscreen()) {
            mediaController.setFullscreen(false);
        } else if(!isEvaluated && needEvaluate) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    //返回按钮与视频、讲义标签点击
    @Override
    public void onClick(View v) {
        // The two tab cases update the tab styling at once and then switch the pager page, which
        // also fires the page listener with the same position.
        switch (v.getId()){
            case R.id.dwgobcak_iv:
                finish();
                break;

            case R.id.shiping_ll:
                selectVideoTab();
                if(viewPager!=null){
                    viewPager.setCurrentItem(0);
                }
                break;

            case R.id.jiangyi_ll:
                selectHandoutTab();
                if(viewPager!=null){
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Stops both recorders and clears uiHandler before releasing the player, so pending progress
     * messages and the delayed auto-advance cannot run against a released player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(playHistoryRecorder != null) {
            playHistoryRecorder.stopTimer();
        }
        if(studyTimeRecorder != null) {
            studyTimeRecorder.stopReporting();
        }
        if(uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if(videoPlayer != null) {
            videoPlayer.release();
        }
    }

    /**
     * Turns the recorders back on if they were disabled, and reloads the current entry whenever
     * StudyRecordManager reports that a refresh is due.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(playHistoryRecorder != null && !playHistoryRecorder.isEnabled()) {
            playHistoryRecorder.setEnabled(true);
        }
        if(studyTimeRecorder != null && !studyTimeRecorder.isReportEnabled()) {
            studyTimeRecorder.setReportEnabled(true);
        }
        // Reloading here repeats the startup path through refreshKnowPoint, which can request the
        // outline and the detail again.
        if (StudyRecordManager.getInstance().shouldRefresh(activityContext)) {
            refreshKnowPoint();
        }
    }

    //加载当前知识点
    private void loadCurrentKnowPoint(boolean showLoading) {
        // For isClass 1, either fetches the outline or, when the intent already supplied one,
        // posts 25139 so onHandlerMessage builds the pager from it; the detail for kpid is
        // requested in both cases.
        if(isClass == 1) {
            if (classListBean == null) {
                requestKnowPointList();
            } else {
                uiHandler.sendEmptyMessage(25139);
            }
            // A null kpid skips the detail request, so no video starts until one is chosen; an
            // empty kpid is also ignored inside loadKnowPointDetail.
            if(kpid != null) {
                loadKnowPoint(courseId, module, kpid);
            }
        }
    }

    /**
     * Routes player time and status events into the controller's fields and views, and drives the
     * automatic move to the next video.
     */
    @SuppressLint("DefaultLocale")
    private void bindPlayerListeners() {
        videoPlayer.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int position, int duration) {
                // Position and duration are used as seconds here: the seek bar and the time labels
                // take them directly, while seekTarget and duration get them times 1000, so 90
                // becomes 90000.
                mediaController.seekTarget = position * 1000;
                mediaController.duration = duration * 1000;
                mediaController.seekBar.setMax(duration);
                mediaController.seekBar.setProgress(position);
                mediaController.currentTimeView.setText(formatTime(position));
                mediaController.totalTimeView.setText(formatTime(duration));
            }
        });
        videoPlayer.addOnPlayerStatusChangeListener(new OnPlayerStatusChangeListener() {
            @Override
            public void onStatusChange(PlayerStatus playerStatus) {
                switch (playerStatus) {
                    case STATE_PAUSED:
                        mediaController.playPauseView.setImageResource(R.mipmap.zhanshi_icon_play);
                        break;
                    case STATE_STARTED:
                        mediaController.loadingLayout.setVisibility(View.GONE);
                        mediaController.playPauseView.setImageResource(R.drawable.zhanshi_icon_pause);
                        break;
                    case STATE_PREPARED:
                        // On the first prepare with the controller's networkPaused flag set,
                        // playback is paused at once and the cover is shown instead of starting;
                        // each later prepare just hides the start, replay and loading overlays.
                        if(isFirstPrepared && mediaController.networkPaused) {
                            videoPlayer.pause();
                            mediaController.playState = 1;
                            mediaController.playFirstView.setVisibility(View.GONE);
                            mediaController.showVideoCover();
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        } else {
                            mediaController.playFirstView.setVisibility(View.GONE);
                            mediaController.replayCoverView.setVisibility(View.GONE);
                            mediaController.loadingLayout.setVisibility(View.GONE);
                        }
                        // Cleared after either branch, so a later video whose prepare still finds
                        // networkPaused set is not paused here.
                        isFirstPrepared = false;
                        break;
                    case STATE_INITIALIZED:
                        mediaController.showReplayView(View.GONE);
                        mediaController.controllerLayout.setVisibility(View.VISIBLE);
                        mediaController.loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    // On completion the player is paused, the replay view replaces the controls,
                    // and playNextKnowPoint is scheduled for 3000 ms later.
                    case STATE_PLAYBACK_COMPLETED:
                        videoPlayer.pause();
                        mediaController.showReplayView(View.VISIBLE);
                        mediaController.controllerLayout.setVisibility(View.GONE);
                        // Reset before scheduling so that a replay state left over from an earlier
                        // video cannot cancel this auto-advance.
                        isPlaybackCompleting = false;
                        // Posted through uiHandler, so onDestroy's removeCallbacksAndMessages
                        // drops it if the screen closes during the wait.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isPlaybackCompleting){
                                    return;
                                }
                                playNextKnowPoint();
                            }
                        },3000);
                        break;
                }
            }
        });
    }

    private void refreshKnowPoint() {
        loadCurrentKnowPoint(true);
    }

    /**
     * A true value hides the title bar, status background and bottom tabs so the video can fill
     * the screen; false shows all three again.
     */
    @Override
    public void onScaleChanged(boolean portrait) {
        if(portrait){
            titleBar.setVisibility(View.GONE);
            statusBackground.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
            statusBackground.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records the controller's replay state, which the pending auto-advance reads before it moves
     * on.
     */
    @Override
    public void onReplayChanged(boolean isReplay) {
        isPlaybackCompleting = isReplay;
    }

    @Override
    public void onNetworkChanged(boolean onNetwork) {
        //预留方法  网络请求监听
    }

    //播放完成后切换到下一个考点
    public void playNextKnowPoint() {
        // Expects classListBean to be loaded. Finds kpid in the outline, steps to the next trd
        // entry, rolls over into later snd and fst groups, and wraps to the start after the last
        // one. Example: group sizes fst0 = [2, 0] and fst1 = [3] with kpid at (0,0,1) step to
        // (0,1,0); that snd is empty, so the skip loop moves on to (1,0,0), which is then loaded.
        int fstNum = 0, sndNum = 0, trdNum = 0;
        // Scans the whole outline without stopping early, so if an id appears twice the last match
        // wins, and if none matches the indexes stay at (0,0,0) and the next entry becomes
        // (0,0,1).
        for (int i = 0; i < classListBean.getFst().size(); i++) {
            for (int j = 0; j < classListBean.getFst().get(i).getSnd().size(); j++) {
                for (int k = 0; k < classListBean.getFst().get(i).getSnd().get(j).getTrd().size(); k++) {
                    if (TextUtils.equals(classListBean.getFst().get(i).getSnd().get(j).getTrd().get(k).getId(), kpid)) {
                        fstNum = i;
                        sndNum = j;
                        trdNum = k;
                    }
                }
            }
        }
        int fstsize = classListBean.getFst().size();
        int sndsize = classListBean.getFst().get(fstNum).getSnd().size();
        int trdsize = classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().size();
        // The sizes are taken from the group of the current entry. When the last fst's last entry
        // is passed, every index returns to 0 and playback wraps to the first entry.
        trdNum = trdNum + 1;
        if (trdNum >= trdsize) {
            trdNum = 0;
            sndNum = sndNum + 1;
            if (sndNum >= sndsize) {
                sndNum = 0;
                fstNum = fstNum + 1;
                if (fstNum >= fstsize) {
                    fstNum = 0;
                    trdNum = 0;
                }
            }
        }
        // The bound is the fst count plus the total snd count; for the example above that is 2 + 3
        // = 5. It limits how many empty or out-of-range groups the loop may skip, so an outline
        // with no trd entries returns instead of spinning forever.
        int guard = fstsize;
        for (int i = 0; i < fstsize; i++) {
            guard += classListBean.getFst().get(i).getSnd().size();
        }
        // Skips to the next snd whenever the current one is out of range or has no trd entries;
        // the modulo wraps the fst index back to 0 past the last group.
        while (sndNum >= classListBean.getFst().get(fstNum).getSnd().size()
                || classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().isEmpty()) {
            if (guard-- <= 0) {
                return;
            }
            trdNum = 0;
            sndNum = sndNum + 1;
            if (sndNum >= classListBean.getFst().get(fstNum).getSnd().size()) {
                sndNum = 0;
                fstNum = (fstNum + 1) % fstsize;
            }
        }

        String videoId = null; // 默认值为null
        // A bought entry (isbuy "1") or a free one (isfree 1) loads at once; any other entry is
        // loaded only when the throttle allows it.
        if (!"1".equals(classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getIsbuy())) {
            if (classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getIsfree() == 1) {
                isFromList = true;
                loadKnowPoint(courseId, module, classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId());
                isClass = 1;
                videoId = classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId();
            } else {
                // If the previous throttled advance was 4000 ms or less ago, nothing is loaded and
                // videoId stays null.
                long timeNow = System.currentTimeMillis();
                if (timeNow - lastNextClickTime > nextClickInterval) {
                    lastNextClickTime = timeNow;
                    isFromList = true;
                    loadKnowPoint(courseId, module, classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId());
                    isClass = 1;
                    videoId = classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId();
                }
            }
        } else {
            isFromList = true;
            loadKnowPoint(courseId, module, classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId());
            isClass = 1;
            videoId = classListBean.getFst().get(fstNum).getSnd().get(sndNum).getTrd().get(trdNum).getId();
        }

        //保存最后播放的考点id与课程id
        CipherSharedPreferences.CipherEditor shared2 = prefs.edit();
        // Written after the branches, so the stored value is the id chosen above, or null when
        // nothing was loaded.
        shared2.putString("kpid_gjjcjj_lastPlay",videoId);
        shared2.putString("courseid_gjjcjj",courseId);
        shared2.apply();
    }

    //获取基本章节  刷新数据
    public void requestKnowPointList() {
        // Requests the outline for courseId with the account's session and uid; the answer arrives
        // in onJsonSuccess or sendMessage under 25139.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("courseid", courseId);
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("uid", App.loadAccount(activityContext).getUid());
        showLoading(false);
        requestApiFull(App.apiHost + "/knowPoint/getlist", "【章节课】获取章节考点列表",
                map, 25139, false, true);
    }

    //获取标题
    public String getDisplayTitle() {
        // Prepends titlePrefix when it is non-empty, so a prefix "A" and videoName "B" give "AB";
        // otherwise videoName is returned alone, which may be null.
        return !TextUtils.isEmpty(titlePrefix) ? titlePrefix + videoName : videoName;
    }

    /**
     * Splits whole seconds into two-digit hours, minutes and seconds: 3725 gives 01:02:05. Hours
     * are not capped, so 360000 gives 100:00:00.
     */
    private String formatTime(int seconds) {
        @SuppressLint("DefaultLocale") String h = String.format("%02d", seconds / 3600);
        @SuppressLint("DefaultLocale") String m = String.format("%02d", (seconds % 3600) / 60);
        @SuppressLint("DefaultLocale") String s = String.format("%02d", seconds % 60);
        return h + ":" + m + ":" + s;
    }

    //获取值
    private void readIntentExtras(Intent data){
        // data is the activity's own intent here, so reading it and reading getIntent() below give
        // the same values.
        courseId = data.getStringExtra("courseId");
        // The outline is parsed only when the extra is non-empty; otherwise classListBean stays
        // null and loadCurrentKnowPoint fetches it.
        if (data.getStringExtra("ClassListBaen")!=null&&!data.getStringExtra("ClassListBaen").isEmpty()){
            classListBean = new Gson().fromJson(data.getStringExtra("ClassListBaen"), ClassListBaen.class);
        }
        kpid=getIntent().getStringExtra("kpid");
        title=getIntent().getStringExtra("title");
        if (title == null) {
            title = "国家教材精讲";
        }
        module=getIntent().getStringExtra("module");
        // Defaults to 1 when absent, which lets loadCurrentKnowPoint run.
        isClass = getIntent().getIntExtra("isClass",1);
        isHomeVideo = data.getBooleanExtra("isHomeVideo", false);
        memberSystemId = data.getStringExtra("memberSystemid");
    }

    /**
     * Handles the two successful responses: 776 sets up the player and the pages for the entry,
     * and 25139 stores the outline and posts message 25139 to build the pages; other ids go to the
     * base class.
     */
    @Override
    protected void onJsonSuccess(JSONObject json, int msgid) {
        switch (msgid) {
            case 776: // 考点详情
                // A response with errcode 40036 only shows its errmsg, leaving the current video
                // and pages as they were.
                if(json.optInt("errcode") == 40036) {
                    showMessageDialog(json.optString("errmsg"));
                    return;
                }
                // The handout data is parsed from the whole response, while the video id and token
                // come from a separate "parameters" field holding JSON as a string.
                handoutBean = new Gson().fromJson(json.toString(), HandoutBean.class);
                JSONObject parameters = null; // 定义parameters变量
                String videoId = null; // 定义videoId变量
                String playToken = null; // 定义playToken变量
                try {
                    // A parameters value that is not valid JSON is logged and leaves videoId and
                    // playToken null, which then leads to the missing-address toast below.
                    parameters = new JSONObject(json.optString("parameters").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 检查parameters是否有效
                if (parameters != null) {
                    videoId = parameters.optString("vid");
                    playToken = parameters.optString("token");
                }
                // The fields and the player change only when both vid and token are non-empty, so
                // a failed response keeps the previous video's values for download and reporting.
                if(handoutBean==null){
                    showMessageResource(R.string.unknown_error);
                }else if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(playToken)) {
                    ToastUtils.makeText(activityContext, "未获取到该视频播放地址，请联系客服！",
                            Toast.LENGTH_LONG).show();
                }else {
                    // The values are stored in the fields as well, since onDownloadClick reads
                    // videoId and playToken from them later.
                    this.videoId = videoId;
                    this.playToken = playToken;
                    mediaController.setTitle(handoutBean.getName());
                    mediaController.setVodId(videoId);
                    setupVideo(videoId, playToken);
                    // Empty when the app has no first course, which makes getDisplayTitle return
                    // the bare video name.
                    titlePrefix=App.getInstance().firstCourse!=null?App.getInstance().firstCourse.getTitle():"";
                    videoName=handoutBean.getName();
                    // 设置视频封面
                    mediaController.setVideocover(handoutBean.getCover());
                    // Only sets the flag; a "0" from the server does not clear an evaluation
                    // already recorded in this session.
                    if ("1".equals(handoutBean.getIsEvaluation())) {
                        isEvaluated = true;
                    }
                    // The first response creates the adapter; later ones rebuild both pages so the
                    // handout page gets the new entry's arguments.
                    if(pagerAdapter == null) {
                        pagerAdapter = new TvPagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        viewPager.setCurrentItem(0);
                    } else {
                        pagerAdapter.reloadFragments();
                    }
                    // Reads fragments index 0 after any reload, so it addresses the list fragment
                    // instance that the adapter now serves.
                    if (isFromList){
                        BJYTvListFragment fragment = (BJYTvListFragment) fragments.get(0);
                        fragment.treeAdapter.setPlayingId(kpid);
                    }
                }
                break;
            case 25139: // 章节考点列表
                // A successful parse hands off to message 25139 so the fresh outline and one
                // supplied by the intent build the pages along the same path.
                classListBean = new Gson().fromJson(json.toString(), ClassListBaen.class);
                if(classListBean==null){
                    showMessageResource(R.string.unknown_error);
                }else {
                    uiHandler.sendEmptyMessage(25139);
                }
                break;
            default:
                super.onJsonSuccess(json, msgid);
        }
    }

    /**
     * Opens a choice dialog for video or handout download, telling it which of the two are already
     * cached for this kpid and course.
     */
    @Override
    public void onDownloadClick(final boolean background) {
        DownloadChoiceDialog dialog = new DownloadChoiceDialog(BJYTvActivity.this, new DownloadChoiceDialog.DownloadChoiceCallback() {

            @Override
            public void onVideoDownload() {
                // videoId and playToken are only set by a successful detail response, so downloads
                // are refused until one has arrived.
                if (TextUtils.isEmpty(videoId)||TextUtils.isEmpty(playToken)){
                    showMessageDialog("视频ID为空，无法下载");
                    return;
                }
                DownloadLauncher.startDownload(true, (BaseActivity) activityContext, background, "",
                        "", App.getInstance().firstCourse.getTitle(), courseId, "", "",
                        title, module, getDisplayTitle(), "",
                        "", "", kpid, videoId, playToken, true, true,
                        DownloadType.Video);
            }

            @Override
            public void onHandoutDownload() {
                // A handout download needs both a detail response and a non-empty lecture-notes
                // address.
                if (handoutBean==null||TextUtils.isEmpty(handoutBean.getLecturenotes())){
                    showMessageDialog("讲义为空，无法下载");
                    return;
                }
                CourseCacheHelper.downloadPdf((BaseActivity) activityContext, background, handoutBean.getLecturenotes(), "", "", App.getInstance().firstCourse.getTitle(), courseId, "", "", title, module, "", getDisplayTitle(), "", "", "", kpid, true, true);

            }
        });
        // Computed once and passed both to the cache check and to the dialog.
        String lectureNotes = handoutBean != null ? handoutBean.getLecturenotes() : null;
        dialog.showChoices(DownloadLauncher.isVideoCached(kpid), CourseCacheHelper.isPdfCached(activityContext, courseId, "", module,lectureNotes, kpid), getDisplayTitle(), lectureNotes);

    }

    /**
     * Always asks for the detail with the loading indicator shown.
     */
    public void loadKnowPoint(String cid, String moduleName, String videoId) {
        loadKnowPointDetail(cid, moduleName, videoId, true);
    }

    /**
     * Records moduleName and videoId as the current module and kpid before sending the request, so
     * timers and list highlighting switch to the new entry even before the response arrives.
     */
    public void loadKnowPointDetail(String cid, String moduleName, String videoId, boolean showLoading) {
        // An empty id returns early, leaving module and kpid unchanged.
        if(TextUtils.isEmpty(videoId)) {
            return;
        }
        module = moduleName;
        kpid = videoId;

        HashMap<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(activityContext).getUid());
        map.put("sessionid", App.loadAccount(activityContext).getSessionid());
        map.put("kpid", videoId);
        map.put("courseid", cid);
        map.put("market", App.channelName);
        // Every detail request asks for the "ld" definition.
        map.put("definition", "ld");
        map.put("module",moduleName);
        map.put("from", "androidapp");
        requestApiFull(App.apiHost + "/knowPoint/getdetail", "【章节课】获取考点详情",
                map, 776, showLoading, true);
    }

    /**
     * For failed 776 and 25139 requests, error 10003 offers the agreement screen and 40036 offers
     * a purchase route; every other error, and every other message id, goes to the base class.
     */
    @Override
    protected void sendMessage(int msgid, int errorCode, String error) {
        switch (msgid) {
            case 776:
            case 25139:
                // Both dialogs close this screen when their return button is pressed.
                if(errorCode == 10003) {
                    showDialogWithOptions(
                            null,
                            "您还未签署相关协议，\n" + "请签署后再来学习。",
                            "去签署",
                            (which, view) -> activityContext.startActivity(new Intent(activityContext,
                                    SignAnAgreementActivity.class)
                                    .putExtra("courseId", courseId)
                                    .putExtra("from", false)),
                            "返 回",
                            (which, view) -> finish(),
                            true
                    );
                } else if(errorCode == 40036) {
                    showDialogWithOptions(
                            null,
                            "您尚未购买，无法学习本视频内容",
                            "去购买",
                            (which, view) -> {
                                // A home video opens the service selection screen with the member
                                // system id, course and module; any other video opens the VIP
                                // course list.
                                if (isHomeVideo) {
                                    Intent intent = new Intent(this, SelectServicesActivity.class);
                                    intent.putExtra("memberSystemid", memberSystemId);
                                    intent.putExtra("upcoursetag", 1);
                                    intent.putExtra("IsIL_Transfer", true);
                                    intent.putExtra("courseId", courseId);
                                    intent.putExtra("module", module);
                                    startActivity(intent);
                                } else {
                                    activityContext.startActivity(new Intent(activityContext, VIPCoursesActivity.class));
                                }
                            },
                            "返 回",
                            (which, view) -> finish(),
                            true
                    );
                } else {
                    super.sendMessage(msgid, errorCode, error);
                }
                break;
            default:
                super.sendMessage(msgid, errorCode, error);
                break;
        }
    }

    /**
     * Does nothing unless both values are present; otherwise it starts loading the online video.
     */
    private void setupVideo(String videoId, String playToken) {
        if(TextUtils.isEmpty(videoId) || TextUtils.isEmpty(playToken)){
            return;
        }
        // The vid must be a decimal number, since Long.parseLong throws NumberFormatException for
        // any other text.
        videoPlayer.setupOnlineVideoWithId(Long.parseLong(videoId), playToken);
    }

    /**
     * Handles message 25139 by building or rebuilding the pages from the stored outline, and
     * message 2 by reporting the play position; any other message goes to the base class.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 25139: // 章节考点列表已就绪

                // The same create-or-reload step as after a detail response; whichever of the two
                // arrives first creates the adapter.
                if(pagerAdapter == null) {
                    pagerAdapter = new TvPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.reloadFragments();
                }
                if (isFromList){
                    BJYTvListFragment fragment = (BJYTvListFragment) fragments.get(0);
                    fragment.treeAdapter.setPlayingId(kpid);
                }
                break;

            // Sent by progressTimerTask; the report is skipped while kpid is empty or the position
            // is not above zero.
            case 2: // 定时上报播放进度
                if(videoPlayer != null) {
                    lastPlayPosition = videoPlayer.getCurrentPosition();
                    if (!TextUtils.isEmpty(kpid) && lastPlayPosition > 0) {
                        // The position is divided by 1000 with integer division before being sent,
                        // so 65400 is reported as "65".
                        studyTimeRecorder.reportVideoPosition(kpid,
                                String.valueOf(lastPlayPosition / 1000),
                                module,
                                titlePrefix,
                                courseId);
                    }
                }
                break;

            default:
                super.onHandlerMessage(msg);
        }
    }

    //视频分享功能相关
    @Override
    public String[] getShareData() {
        // Returns the two share text fields followed by a fixed sentence, in that order.
        clearShareState();
        return new String[]{shareTextOne, shareTextTwo, "智学堂致力于用人工智能让考试变得更简单，我在这里刷题通过了考试"};
    }

    private void clearShareState() {
        //预留
    }

    //锁屏状态变化
    @Override
    public void onLockChanged(boolean lock) {
        //锁屏时在onBackPressed()中屏蔽返回
        isScreenLocked = lock;
    }

    /**
     * Serves the two fragments in the fragments list and fills in their arguments each time the
     * pager asks for an item.
     */
    class TvPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept so reloadFragments can remove the old fragment instances from the same manager the
         * adapter uses.
         */
        private FragmentManager fragmentManager;

        public TvPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        // 创建对应位置的页面
        @Override
        public Fragment getItem(int i) {
            // Page 0 gets the outline as JSON plus course, kpid and module. Page 1 gets handout
            // data only when name and lecture notes are both present, and otherwise receives an
            // empty bundle.
            Bundle bundle = new Bundle();
            if (i == 0) {
                bundle.putString("ClassListBaen", new Gson().toJson(classListBean));
                bundle.putString("courseId", courseId);
                bundle.putString("kpid", kpid);
                bundle.putString("module", module);
                bundle.putBoolean("isUpDataSet", true);
                bundle.putInt("tag", 1);
            } else if (handoutBean != null && handoutBean.getName() != null && handoutBean.getLecturenotes() != null) {
                bundle.putInt("isClass", isClass);
                bundle.putInt("tag", 1);
                bundle.putString("kpid", kpid);
                bundle.putString("title", handoutBean.getName());
                bundle.putString("kejianurl", handoutBean.getLecturenotes());
            }
            // The arguments are set on the stored instance, which is then returned as the page
            // itself.
            fragments.get(i).setArguments(bundle);
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Removes every list or handout fragment held by the manager, replaces both list entries
         * with new instances and notifies the pager, which then asks getItem for fresh pages.
         */
        public void reloadFragments() {

            // Only fragments of the two page types are removed, so any other fragment in the
            // manager is left alone.
            List<Fragment> oldFragments = fragmentManager.getFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (Fragment oldFragment : oldFragments) {
                if (oldFragment instanceof BJYTvListFragment || oldFragment instanceof HandOutFragment) {
                    ft.remove(oldFragment);
                }
            }
            // commitAllowingStateLoss lets the removal go through even when the activity's state
            // has already been saved.
            ft.commitAllowingStateLoss();
            // New fragment instances replace the old ones in the same list that getCount and
            // getItem read.
            fragments.clear();
            fragments.add(new BJYTvListFragment());
            fragments.add(new HandOutFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        /**
         * Returning POSITION_NONE for every page makes notifyDataSetChanged drop all current pages
         * and fetch each one again through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
