/*
 * Plays course videos in an ExoVideoView and shows a pager of three fragments below the player: a
 * video list, a handout and a teacher page. onCreate reads the intent, builds the views and
 * requests a video list with one, two or three levels. The response is parsed into beanlist, and
 * then message 10 picks the current item, builds the pager and fetches that item's play URL. A
 * successful URL reply (request 775) starts playback, saves the indices and sends message 11 to
 * rebuild the pager with the new video data. The public static indices first/second/third and
 * their *_old copies are shared state that the selection, auto-advance and save steps all read and
 * write. Two timer tasks report the play position and the study time, and a one-second countdown
 * limits trial viewing when the course is not bought.
 */
package com.prisavan.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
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

import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.bean.VideolistOne;
import com.prisavan.bean.VideolistThree;
import com.prisavan.bean.VideolistTwo;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.fragments.IntroductionTeachersFragment;
import com.prisavan.fragments.ViewVideoListFragment;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.TimeLimitDialog;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.database.CourseCacheHelper;
import dialog.DownloadChoiceDialog;
import com.prisavan.activities.ExamUtils;

/**
 * Acts as the click listener for the back button, the three tabs and the upgrade link, and as the
 * player's listener for play, download, definition, playback-state and orientation callbacks.
 */
public class ViewVideoAct extends VideoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoViewListener {
    /**
     * Root of the video tree. The parse methods clear and refill it only when the response list is
     * non-empty, so an empty or missing list keeps the previous tree.
     */
    private ArrayList<VideolistOne> beanlist = new ArrayList<>();

    private View viewlineTop;//状态栏
    private RelativeLayout titleBar;//标题栏
    /*
         当前位置与上次保存的位置（一级、二级、三级）
     */
    public static int first, second,third;
    /**
     * The *_old values start as the indices saved by saveRecord and read in readIntentExtras. The
     * auto-advance methods step them forward and copy them into first/second/third. Being public
     * static, they outlive this activity instance.
     */
    public static int frist_old, second_old,third_old;
    public TextView titleBarName;//标题栏名称
    private LinearLayout shiping_ll, jiangyi_ll, teacher_ll;//播放器下方Tab
    private TextView shiping_tv, jiangyi_Tv, teacher_Tv;
    private View lineforbuypre1s, lineforbuypre2s, lineforbuypre3s;//播放器下方横线
    /**
     * Together with hasPlayed this gates the evaluate dialog: onBackPressed shows it only when
     * something has played and no evaluation is recorded.
     */
    private boolean isEvaluated = false;//是否评价
    private boolean hasPlayed = false;//是否播放过
    public boolean isPlaying = false;//是否正在播放

    /*
        fragment
     */
    private ViewPager viewPager;
    ExoVideoView videoPlayer;
    private List<Fragment> fragments;
    private ViewVideoListFragment videoListFragment;
    private VideoPagerAdapter pagerAdapter;

    /*
        视频列表----第一级
     */
    public VideolistOne one;
    /**
     * Overwritten from the response's "grade". Values 1 to 3 choose the parser, the selector, the
     * list-fragment update and the auto-next method; any other value, including 0 when the field
     * is absent, skips all of them.
     */
    private int grade = 2;
    /*
    视频列表----第二级
    */
    public VideolistTwo two;
    /*
    视频列表----第三级
    */
    public VideolistThree three;

    /**
     * videoId is the id of the current video. It starts from the intent's "kpid" and is replaced
     * by the selectors, the auto-next methods and fetchVideoUrl.
     */
    public String videoId, videoName, courseId, module, historyTitle;
    public String pushkpid;
    public String videoTitle;
    private String isShare, memberSystemId;//是否分享
    /**
     * Holds the last position sampled by message 2, in milliseconds; it stays at -1 until the
     * first sample.
     */
    private long playPotion = -1;
    private CipherSharedPreferences sp;
    // 定时自动保存播放位置的组件
    private VideoPositionReporter playRecorder;
    private StudyRecordTimer studyTimeReporter;
    public boolean isUnitPage;//是否是通过章节对应视频跳转
    private boolean isPushPage;
    /**
     * Only the value 1 makes loadVideoList show the trial-card dialog instead of sending message
     * 10.
     */
    private int showFreeCard;//1显示体验卡弹窗
    int buyStatus;//1购买 0 未购买
    RelativeLayout freeWatchLayout;
    TextView countdownText;//倒计时text
    TextView leftTitleText;//体验卡提示文字
    /**
     * Remaining trial seconds: it is compared with 5 * 60 and formatted by formatHms, and
     * countdownRunnable lowers it by one per tick.
     */
    int restWatchTime;//倒计时时间
    boolean isCountingDown;//是否需要倒计时
    boolean countdownPaused;//倒计时是否暂停
    /**
     * Trial length from the response. It is passed to toMinutesString, and a value of 0 hides the
     * trial banner and is handed to TimeLimitDialog as a flag.
     */
    int freeWatchLength;//体验卡时间

    private MotionVideoData motionVideoData = null;

    /**
     * Set through setControlsVisible and cleared when playback ends. If it turns true during the
     * 3-second wait after ENDED, the automatic jump to the next video is skipped.
     */
    private boolean autoPlayNext = false;

    /*
    定时自动保存播放位置
     */
    private TimerTask timerTask1 = new TimerTask() {
        @Override
        public void run() {
            // Does not read the player itself; it posts message 2 so that the position sampling
            // and upload happen in onHandlerMessage on the handler's thread.
            Message m = uiHandler.obtainMessage(2);
            m.sendToTarget();
        }
    };
    /*
       定时上传累计学习时长
    */
    private TimerTask playTimetask1 = new TimerTask() {
        @Override
        public void run() {
            // Reports study time only while a video id exists and the player is in the PLAYING
            // state, so paused or idle time is not counted.
            if (!TextUtils.isEmpty(videoId) && isPlaying) {
                studyTimeReporter.reportWatchVod(videoId, module);
            }
        }
    };

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once per second. Starting at 3, three ticks bring it to 0, and message 21 then
            // stops the countdown. It is stopped by onPause, by the PAUSE state and by the zero
            // case of message 21.
            restWatchTime--;
            uiHandler.sendEmptyMessage(21);
            // Reschedules itself, so the countdown continues until one of those removeCallbacks
            // calls stops it.
            uiHandler.postDelayed(this, 1000);
        }
    };

    /**
     * 显示 shiping_tv，选中，其它两个，不选中
     */
    private void xianShiShipingTv() {
        shiping_tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        jiangyi_Tv.setTextColor(getResources().getColor(R.color.g333333));
        teacher_Tv.setTextColor(getResources().getColor(R.color.g333333));
        lineforbuypre1s.setVisibility(View.VISIBLE);
        lineforbuypre2s.setVisibility(View.GONE);
        lineforbuypre3s.setVisibility(View.GONE);
    }

    private void showEvaluateDialog() {
        // Both buttons set isEvaluated before calling onBackPressed. The nested onBackPressed
        // therefore goes to super.onBackPressed and leaves, instead of opening this dialog again.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View rootView = LayoutInflater.from(ViewVideoAct.this).inflate(R.layout.act_evaluate_dialog, null);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The no-title feature must be requested before setContentView at the end of this method,
        // because Android rejects window features once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Stretches the dialog to full width; its height follows the inflated layout.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        rootView.findViewById(R.id.sevaluate_leave).setOnClickListener(v -> {
            isEvaluated = true;
            onBackPressed();
            dialog.dismiss();
        });
        rootView.findViewById(R.id.evaluate_evaluate).setOnClickListener(v -> {
            isEvaluated = true;
            // Hands the current module and videoId to the evaluation screen before this activity
            // is left.
            Intent intent = new Intent(this, VideoEvaluationActivity.class);
            intent.putExtra("module", module);
            intent.putExtra("videoid", videoId);
            startActivity(intent);
            onBackPressed();
            dialog.dismiss();
        });

        dialog.setContentView(rootView);
        dialog.show();
    }

    /**
     * 加载fragment之前的初始化
     */
    private void initView() {
        // The list order is fixed: index 0 is the list fragment, 1 the handout and 2 the teacher
        // page. The tab clicks, the page listener and getItem all rely on these positions.
        fragments = new ArrayList<>();
        // Kept in a field because onHandlerMessage and gaidengji4 call it directly;
        // refreshFragments replaces it with a new instance.
        videoListFragment = new ViewVideoListFragment();
        fragments.add(videoListFragment);
        fragments.add(new HandOutFragment());
        fragments.add(new IntroductionTeachersFragment());

        //状态栏
        viewlineTop = findViewById(R.id.statu_background);
        //标题栏
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        //返回
        findViewById(R.id.act_tv_back).setOnClickListener(this);
        //标题
        titleBarName = (TextView) findViewById(R.id.title_bar_name);
        // videoName comes from the intent's "title", so readIntentExtras must run before this
        // method.
        titleBarName.setText(videoName);
        videoPlayer = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoPlayer.setPlayerListener(this);
        videoPlayer.setCompletedMessage("视频已播放完成，点击重新播放\n即将自动进入下一个视频");
        shiping_ll = (LinearLayout) findViewById(R.id.shiping_ll);//视频讲义讲师下栏
        jiangyi_ll = (LinearLayout) findViewById(R.id.jiangyi_ll);
        teacher_ll = (LinearLayout) findViewById(R.id.teacher_ll);
        shiping_tv = (TextView) findViewById(R.id.shiping_tv);
        jiangyi_Tv = (TextView) findViewById(R.id.jiangyi_Tv);
        teacher_Tv = (TextView) findViewById(R.id.teacher_Tv);
        lineforbuypre1s = findViewById(R.id.lineforbuypre1s);
        lineforbuypre2s = findViewById(R.id.lineforbuypre2s);
        lineforbuypre3s = findViewById(R.id.lineforbuypre3s);
        shiping_ll.setOnClickListener(this);
        jiangyi_ll.setOnClickListener(this);
        teacher_ll.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // A limit of 2 keeps all three pages alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        // No adapter is attached yet. The adapter is attached later in onHandlerMessage, which
        // then moves to page 0.
        viewPager.setCurrentItem(1);
        // Swiping calls the same styling methods as the tab clicks, so the labels and underlines
        // follow the page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        xianShiShipingTv();
                        break;
                    case 1:
                        xianShiJiangyiTv();
                        break;
                    case 2:
                        xianshiTeacherTv();
                        break;
                }
            }
        });
        // Trial banner: shown when fewer than 300 seconds remain or the trial has expired, and
        // hidden once the course is bought.
        freeWatchLayout = findViewById(R.id.id_rl_one);
        countdownText = findViewById(R.id.id_tv_time);
        leftTitleText = findViewById(R.id.id_tv_left_title);
        findViewById(R.id.id_tv_to_next).setOnClickListener(this);
    }

    /**
     * 显示 jiangyi_Tv，选中，其它两个，不选中
     */
    private void xianShiJiangyiTv() {
        jiangyi_Tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shiping_tv.setTextColor(getResources().getColor(R.color.g333333));
        teacher_Tv.setTextColor(getResources().getColor(R.color.g333333));
        lineforbuypre1s.setVisibility(View.GONE);
        lineforbuypre2s.setVisibility(View.VISIBLE);
        lineforbuypre3s.setVisibility(View.GONE);
    }

    /**
     * 显示teacher_Tv，选中，其它两个，不选中
     */
    private void xianshiTeacherTv() {
        teacher_Tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
        shiping_tv.setTextColor(getResources().getColor(R.color.g333333));
        jiangyi_Tv.setTextColor(getResources().getColor(R.color.g333333));

        lineforbuypre1s.setVisibility(View.GONE);
        lineforbuypre2s.setVisibility(View.GONE);
        lineforbuypre3s.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored completely while the player reports it is locked.
        if (videoPlayer.getIsLock()) {
            return;
        }
        // In landscape, back only shows the player controls and leaves the activity open.
        if (videoPlayer != null && videoPlayer.isInLandscape()) {
            videoPlayer.setControlsHidden(false);
        } else if (!isEvaluated && hasPlayed) {
            showEvaluateDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab click moves the pager and also applies the tab style directly, besides the
        // style applied by the page listener.
        switch (view.getId()) {
            case R.id.act_tv_back:
                onBackPressed();
                break;

            case R.id.shiping_ll:  //显示视频列表
                viewPager.setCurrentItem(0);
                xianShiShipingTv();
                break;
            case R.id.jiangyi_ll:       //显示讲义
                viewPager.setCurrentItem(1);
                xianShiJiangyiTv();
                break;
            case R.id.teacher_ll://显示教师
                viewPager.setCurrentItem(2);
                xianshiTeacherTv();
                break;
            case R.id.id_tv_to_next:
                // memberSystemId comes from the intent and is replaced by the list response's
                // "memberSysId" once that reply arrives.
                Intent powerIntent = new Intent(activityContext, CommodityDetailsActivity.class);
                powerIntent.putExtra("id", memberSystemId);
                powerIntent.putExtra("courseId", courseId);
                startActivity(powerIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.spareFlag = true;
        setContentView(R.layout.act_video_new);
        // The intent must be read first: initView needs videoName, and loadVideoList returns at
        // once if courseId or module is still null.
        readIntentExtras(getIntent());
        initView();
        // The reply, handled asynchronously, sends message 10, which selects and plays the current
        // video.
        loadVideoList(module);//获取三级列表的数据
        studyTimeReporter = new StudyRecordTimer(activityContext);
        // The study-time task posts nothing until videoId is set and isPlaying becomes true.
        studyTimeReporter.startTimer(playTimetask1);
        studyTimeReporter.setCourseId(courseId);
        playRecorder = new VideoPositionReporter(activityContext);
        playRecorder.setCurrentCourse(App.getInstance().currentCourse);
        // Position reporting starts with the course held by App at this moment.
        playRecorder.startReporting(timerTask1);
    }

    /**
     * 释放定时组件
     */
    @Override
    public void onDestroy() {
        // Stops both reporters and clears pending handler work so nothing runs against the
        // destroyed activity.
        super.onDestroy();
        // 关闭学习时长报告组件
        if (studyTimeReporter != null) {
            studyTimeReporter.stopTimer();
        }
        // 关闭播放位置报告组件
        if (playRecorder != null) {
            playRecorder.stopReporting();
        }
        // 移除定时提醒事件
        if (uiHandler != null) {
            // A null token removes every callback and message, including countdownRunnable and any
            // pending 3-second auto-next runnable.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown is only marked paused here. onResume does not restart it; it starts again
        // when the player next reports PLAYING.
        if (isCountingDown) {
            countdownPaused = true;
            uiHandler.removeCallbacks(countdownRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns both reporters back on if they have been disabled. Neither is disabled in the code
        // here.
        if (studyTimeReporter != null) {
            if (!studyTimeReporter.isEnabled())
                studyTimeReporter.setEnabled(true);
        }
        if (playRecorder != null) {
            if (!playRecorder.isReportEnabled())
                playRecorder.setReportEnabled(true);
        }
        // A refresh runs the whole loadVideoList flow again, so message 10 selects and reloads the
        // current video.
        if (ExamUtils.getInstance().needRefresh(activityContext)) {
            // 需要时刷新视频列表
            loadVideoList(module);
        }
        // After a completed payment, the list is fetched again without selecting or replaying
        // anything. The flag is cleared so this happens once per payment.
        if (isUnitPage) {
            if (SelectServicesActivity.paymentCompleted) {
                reloadVideoList();
                SelectServicesActivity.paymentCompleted = false;
            }
        }
    }

    /*
        三级都有
     */
    private void parseThreeLevelList(JSONArray oneToList) {
        // Expects objects with "one" and an "onelist" array; each entry has "two" and a "twolist"
        // array whose items Gson maps to VideolistThree. An empty or null array returns before the
        // clear.
        if (oneToList == null || oneToList.length() == 0) {
            return;
        }
        beanlist.clear();
        for (int i = 0; i < oneToList.length(); i++) {
            JSONObject listob = oneToList.optJSONObject(i);
            VideolistOne one = new VideolistOne();
            String propName = listob.optString("one");
            one.setOne(propName);//得到封装的数据one
            JSONArray twoToList = listob.optJSONArray("onelist");
            ArrayList<VideolistTwo> twolist = new ArrayList<VideolistTwo>();
            // With no second level, setOnelist is not called on this entry; the selectors skip
            // entries whose getOnelist() is null.
            if (twoToList != null && twoToList.length() != 0) {
                for (int j = 0; j < twoToList.length(); j++) {
                    JSONObject listTwo = twoToList.optJSONObject(j);
                    VideolistTwo two = new VideolistTwo();
                    String twoname = listTwo.optString("two");
                    two.setTwo(twoname);//值
                    // Marks the very first second-level entry as expanded and, a few lines below,
                    // the very first leaf as checked, so a fresh list opens with one item shown.
                    if (i == 0 && j == 0) {
                        //展开第一个二级目录
                        two.setExpland(true);
                    }
                    JSONArray threeToList = listTwo.optJSONArray("twolist");
                    ArrayList<VideolistThree> threelist = new ArrayList<VideolistThree>();
                    if (threeToList != null && threeToList.length() != 0) {
                        for (int k = 0; k < threeToList.length(); k++) {
                            JSONObject listThree = threeToList.optJSONObject(k);
                            // Only the leaves come from Gson; the first two levels are built with
                            // setters from the "one" and "two" fields.
                            VideolistThree three = new Gson().fromJson(listThree.toString(), VideolistThree.class);
                            if (i == 0 && j == 0 && k == 0) {
                                //选中第一个视频
                                three.setIscheck(true);
                            }
                            threelist.add(three);
                        }
                        two.setTwolist(threelist);
                    }
                    twolist.add(two);
                }
                one.setOnelist(twolist);
            }
            beanlist.add(one);
        }
    }


    private void reLoadVideoUrl(boolean isResetIfComplete) {
        // Reuses the current courseId, module and videoId. The flag is true from loadCurrentVideo
        // and false from onDefinitionSelected, and it is passed unchanged to requestApiFull.
        fetchVideoUrl(courseId, module, videoId, isResetIfComplete);
    }

    /**
     * 设置一级选中
     */
    private void gaidengji2() {
        // Selects on a one-level list. When videoId is set, only vid is compared; titles are
        // compared only when videoId is empty. The loop does not break, so the last match wins.
        // With no match, first keeps the index restored from preferences.
        if (beanlist == null) {
            return;
        }
        for (int i = 0; i < beanlist.size(); i++) {
            VideolistOne lo = beanlist.get(i);
            if (!TextUtils.isEmpty(videoId)) {
                if (TextUtils.equals(videoId, lo.getVid())) {
                    first = i;
                }
            } else if (!TextUtils.isEmpty(historyTitle)) {
                if (TextUtils.equals(lo.getTitle(), historyTitle)) {
                    first = i;
                }
            }
        }
        if (beanlist.size() > 0) {
            // A restored index can point past a shorter list. For example, first 5 with 3 items
            // throws here, and the catch falls back to index 0.
            try {
                one = beanlist.get(first);
            } catch (IndexOutOfBoundsException e) {
                first = 0;
                one = beanlist.get(first);
            }
            // The selected item's vid replaces videoId, so loadCurrentVideo fetches this item even
            // when the match was made by title.
            videoId = one.getVid();
            beanlist.get(first).setIscheck(true);
        }
    }

    /**
     * 设置二级选中
     */
    private void gaidengji3() {
        // Same matching as gaidengji2, one level deeper. Entries without a second level are
        // skipped, and both indices drop to 0 when the stored pair is out of range.
        if (beanlist == null) {
            return;
        }
        for (int i = 0; i < beanlist.size(); i++) {
            if (beanlist.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < beanlist.get(i).getOnelist().size(); j++) {
                VideolistTwo two = beanlist.get(i).getOnelist().get(j);
                if (!TextUtils.isEmpty(videoId)) {
                    if (TextUtils.equals(videoId, two.getVid())) {
                        first = i;
                        second = j;
                    }
                } else if (!TextUtils.isEmpty(historyTitle)) {
                    if (TextUtils.equals(two.getTitle(), historyTitle)) {
                        first = i;
                        second = j;
                    }
                }
            }
        }

        if (beanlist.size() > 0) {
            try {
                two = beanlist.get(first).getOnelist().get(second);
            } catch (IndexOutOfBoundsException e) {
                first = 0;
                second = 0;
                two = beanlist.get(first).getOnelist().get(second);
            }
            videoId = two.getVid();
            beanlist.get(first).getOnelist().get(second).setIscheck(true);
        }
    }

    /**
     * 设置三级选中，并展开所在的二级目录
     */
    private void selectThirdLevel() {
        // Searches all three levels for the current vid, or for historyTitle when videoId is
        // empty. It sets first/second/third from the last match, and when nothing matches it keeps
        // the restored indices.
        if (beanlist == null) {
            return;
        }
        for (int i = 0; i < beanlist.size(); i++) {
            if (beanlist.get(i).getOnelist() == null) {
                continue;
            }
            for (int j = 0; j < beanlist.get(i).getOnelist().size(); j++) {
                if (beanlist.get(i).getOnelist().get(j).getTwolist() == null) {
                    continue;
                }
                for (int k = 0; k < beanlist.get(i).getOnelist().get(j).getTwolist().size(); k++) {
                    VideolistThree three = beanlist.get(i).getOnelist().get(j).getTwolist().get(k);
                    if (!TextUtils.isEmpty(videoId)) {
                        if (TextUtils.equals(videoId, three.getVid())) {
                            first = i;
                            second = j;
                            third = k;
                        }
                    } else if (!TextUtils.isEmpty(historyTitle)) {
                        if (TextUtils.equals(three.getTitle(), historyTitle)) {
                            first = i;
                            second = j;
                            third = k;
                        }
                    }
                }
            }
        }

        if (beanlist.size() > 0) {
            try {
                three = beanlist.get(first).getOnelist().get(second).getTwolist().get(third);
            } catch (IndexOutOfBoundsException e) {
                first = 0;
                second = 0;
                third = 0;
                three = beanlist.get(first).getOnelist().get(second).getTwolist().get(third);
            }
            videoId = three.getVid();
            // Only the containing second-level entry is expanded here; the leaf's checked flag is
            // not set by this method.
            beanlist.get(first).getOnelist().get(second).setExpland(true);
        }
    }

    /**
     * 自动播放下一个视频（三级列表）
     */
    private void gaidengji4() {
        // Steps to the next leaf of a three-level list and wraps to the next group or to the
        // start. For example, with 2 second-level groups and 3 leaves in the current one, position
        // (0, 0, 2) moves to (0, 1, 0) and expands that group.
        first = frist_old;
        second = second_old;
        // The pre-increment advances both the saved index and the current one; the size checks
        // below decide whether it is still valid.
        third = ++third_old;
        //第一级集合大小
        int allitemcountjiku = beanlist.size();
        //当前第一级下第二级集合大小
        int allitemcountjiku_second = beanlist.get(frist_old).getOnelist().size();
        //当前第二级下第三级集合大小
        int allitemcount3jiku = videoListFragment.secondAdapter.getChild(frist_old, second_old).getTwolist().size();
        if (third_old < allitemcount3jiku) {
            videoId = videoListFragment.secondAdapter.getChild(frist_old, second_old).getTwolist().get(third_old).getVid();
        } else {
            second_old++;
            second = second_old;
            third_old = 0;
            third = 0;
            if (second_old < allitemcountjiku_second) {
                videoId = videoListFragment.secondAdapter.getChild(frist_old, second_old).getTwolist().get(0).getVid();
                videoListFragment.secondAdapter.getChild(frist_old, second_old).setExpland(true);
            } else {
                frist_old++;
                first = frist_old;
                second_old = 0;
                second = 0;
                third_old = 0;
                third = 0;
                if (frist_old < allitemcountjiku) {
                    videoId = videoListFragment.secondAdapter.getChild(frist_old, 0).getTwolist().get(0).getVid();
                    videoListFragment.secondAdapter.getChild(frist_old, second_old).setExpland(true);
                } else {
                    // Past the last first-level entry, playback wraps to the first leaf of the
                    // first group.
                    frist_old = 0;
                    first = 0;
                    second_old = 0;
                    second = 0;
                    third_old = 0;
                    first = 0;
                    videoId = videoListFragment.secondAdapter.getChild(0, 0).getTwolist().get(0).getVid();
                    videoListFragment.secondAdapter.getChild(0, 0).setExpland(true);
                }
            }
        }
        // Looks up the leaf again from the final *_old indices, so videoId, historyTitle and the
        // fetched vid all refer to the item actually chosen.
        three = videoListFragment.secondAdapter.getChild(frist_old, second_old).getTwolist().get(third_old);
        videoId = three.getVid();
        // historyTitle is only used for matching when videoId is empty.
        historyTitle = three.getTitle();
        three.getCover();
        fetchVideoUrl(courseId, module, three.getVid(), true);
    }

    /**
     * 保存上一此播放视频的章节
     */
    private void saveRecord() {
        // Saves the current indices under the keys that readIntentExtras reads. onJsonSuccess
        // calls this only after the purchase check passes.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("video_frist_postion", first);
        editor.putInt("video_second_postion", second);
        editor.putInt("video_third_postion", third);
        editor.apply();
    }

    /**
     * 加载当前选中视频的播放地址
     */
    private void loadCurrentVideo() {
        // Plays the current selection; the true flag is passed to fetchVideoUrl as
        // resetIfComplete.
        reLoadVideoUrl(true);
    }

    public void loadVideoList(String module) {
        // Without a course or module there is nothing to request, and no loading dialog is shown.
        if (courseId == null || module == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        // The loading dialog is dismissed in both the success and the error callback.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/video/getvideolist", "【动态视频】获取视频列表", params, result -> {
            dismissLoadingDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errcode = jsonObject.optInt("errcode");
                // A non-zero errcode ends here. Message 10 is never sent, so no video is selected
                // or fetched.
                if (errcode != 0) {
                    return;
                }
                // optInt yields 0 for a missing field, and 0 matches none of the grade branches.
                grade = jsonObject.optInt("grade");//列表层级
                memberSystemId = jsonObject.optString("memberSysId");
                isShare = jsonObject.optString("isshare");
                buyStatus = jsonObject.optInt("isBuy");
                showFreeCard = jsonObject.optInt("isShowFreeCard");
                freeWatchLength = jsonObject.optInt("freeWatchLength");
                restWatchTime = jsonObject.optInt("restWatchTimeLength");
                if (jsonObject.has("list")) {
                    JSONArray oneToList = jsonObject.optJSONArray("list");
                    if (grade == 1) {
                        parseOneLevelList(oneToList);
                    } else if (grade == 2) {
                        parseTwoLevelList(oneToList);
                    } else if (grade == 3) {
                        parseThreeLevelList(oneToList);
                    }
                }
            } catch (JSONException e) {
                // After a parse error the trial handling below still runs, using whatever fields
                // were read before the error.
                e.printStackTrace();
            }
            if (showFreeCard == 1) {
                // On this branch the dialog appears and message 10 is not sent; what happens next
                // is left to the dismiss listener.
                TimeLimitDialog timeLimitDialog = new TimeLimitDialog(this, DateStringUtils.toMinutesString((long) freeWatchLength));
                timeLimitDialog.show();
                timeLimitDialog.setOnDismissListener(new TrialDismissListener(this));
            } else {
                // Message 10 selects the current item, builds the pager and fetches the play URL.
                uiHandler.sendEmptyMessage(10);
                if (buyStatus == 1) {
                    videoPlayer.setDownloadVisible(true);
                    freeWatchLayout.setVisibility(View.GONE);
                } else {
                    videoPlayer.setDownloadVisible(false);
                    // An expired trial leaves the countdown disarmed and shows the expired text;
                    // play attempts then open the purchase dialog.
                    if (restWatchTime == 0) {
                        countdownText.setText("");
                        leftTitleText.setText("体验卡已过期");
                    } else {
                        // The countdown is armed but starts paused; onPlaybackStateChanged starts
                        // it on the first PLAYING state.
                        isCountingDown = true;
                        countdownPaused = true;
                    }
                    if (freeWatchLength > 0) {
                        // With a positive trial length, the banner appears below five minutes. For
                        // example, 299 seconds shows it, 300 hides it, and an expired trial (0)
                        // shows it with the expired text.
                        if (restWatchTime < 5 * 60) {
                            freeWatchLayout.setVisibility(View.VISIBLE);
                        } else {
                            freeWatchLayout.setVisibility(View.GONE);
                        }
                    } else {
                        freeWatchLayout.setVisibility(View.GONE);
                    }
                }
            }

        }, error -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();
        if (!LoginUtils.setLightStatusBar(this, true)) {
            // If the light status bar cannot be set, a fixed status-bar color is used instead.
            LoginUtils.setStatusBarColor(ViewVideoAct.this, 1426063360);
        }
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void gaidengji1() {
        // Moves to the next item of a one-level list. The == test wraps exactly at the end: with 3
        // items, index 2 becomes 3, which equals the size, so playback returns to item 0.
        first = ++frist_old;
        /*
            获取课程总数
         */
        int allitemcountjiku = beanlist.size();
        if (frist_old == allitemcountjiku) {
            frist_old = 0;
            first = 0;
        }

        one = beanlist.get(frist_old);
        if (one != null) {
            one.getCover();
            videoId = one.getVid();
            historyTitle = one.getTitle();
            // The true flag is passed to fetchVideoUrl as resetIfComplete, as in the other
            // auto-next methods.
            fetchVideoUrl(courseId, module, one.getVid(), true);
        }
    }

    public void baodengji() {
        first = frist_old;
        // Moves to the next entry of a two-level list. For example, with group sizes [2, 1],
        // position (0, 1) gives second_old 2, which is not below 2, so it moves to group 1, entry
        // 0. Past the last group it wraps to (0, 0).
        second = ++second_old;
        /*
            获取课程总数
         */
        int allitemcountjiku = beanlist.size();
        // Read before frist_old changes, so this is the entry count of the group being left.
        int allitemcountjiku_first = beanlist.get(first).getOnelist().size();
        if (second_old < allitemcountjiku_first) {
            //第一级目录没有到底部
            second = second_old;
        } else {
            frist_old++;
            second_old = 0;
            second = 0;
            if (frist_old < allitemcountjiku) {
                first = frist_old;
            } else {
                frist_old = 0;
                first = 0;
                second_old = 0;
                second = 0;
            }
        }
        two = beanlist.get(frist_old).getOnelist().get(second_old);
        if (two != null) {
            two.getCover();
            videoId = two.getVid();
            historyTitle = two.getTitle();
            fetchVideoUrl(courseId, module, two.getVid(), true);
        }
    }

    /*
    获取到最新的视频列表
 */
    public void reloadVideoList() {
        // Sends the same request as loadVideoList but reads only grade and list. It neither
        // reselects nor replays and leaves the trial fields untouched; it only rebuilds the pager
        // pages.
        if (courseId == null || module == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("courseid", courseId);
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("type", module);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("from", "androidapp");
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/video/getvideolist", "【动态视频】获取视频列表", params, result -> {
            dismissLoadingDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                int errcode = jsonObject.optInt("errcode");
                if (errcode != 0) {
                    return;
                }
                grade = jsonObject.optInt("grade");
                if (jsonObject.has("list")) {
                    JSONArray return_list = jsonObject.optJSONArray("list");
                    if (grade == 1) {
                        parseOneLevelList(return_list);
                    } else if (grade == 2) {
                        parseTwoLevelList(return_list);
                    } else if (grade == 3) {
                        parseThreeLevelList(return_list);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The pager is rebuilt only if message 10 or 11 has created it already.
            if (pagerAdapter != null) {
                pagerAdapter.refreshFragments();
            }
        }, error -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });
    }

    public String getVideoTitle() {
        // An empty title is reported as null as well, and the download calls receive that null.
        if (!TextUtils.isEmpty(videoTitle)) {
            return videoTitle;
        }
        return null;
    }

    public void showLoginDialog() {
        // The dialog cannot be cancelled by back or an outside touch, so the user must choose: the
        // button opens the login screen, and close finishes this activity.
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View contentDialog = LayoutInflater.from(activityContext).inflate(R.layout.com_brush_login_popw, null);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        contentDialog.findViewById(R.id.popw_btn).setOnClickListener(
                v -> {
                    Intent intent = new Intent(activityContext, ChooseLoginModeActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                });
        contentDialog.findViewById(R.id.close_iv).setOnClickListener(
                v -> {
                    dialog.dismiss();
                    finish();
                });
        dialog.setContentView(contentDialog);
        dialog.show();
    }

    @Override
    protected void onHandlerMessage(android.os.Message msg) {
        // Messages handled here: 2 samples and reports the position, 11 follows a successful URL
        // fetch, 10 follows a list load, and 21 is a countdown tick. All other codes go to the
        // base class.
        switch (msg.what) {
            case 2:
                // Position is in milliseconds and is sent as whole seconds, so 125400 ms is
                // reported as "125". Nothing is sent while paused or at position 0.
                playPotion = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(videoId) && playPotion > 0) {
                    if (isPlaying) {  //开始上传
                        playRecorder.reportVideoPosition(videoId, String.valueOf(playPotion / 1000), module, videoTitle, courseId);
                    }
                }
                break;
            case 11:
                String vName;
                // Only videos opened under that exact videoName are recorded. motionVideoData has
                // already been set by onJsonSuccess when message 11 arrives.
                if (TextUtils.equals("章节课", videoName)) {
                    vName = motionVideoData.getTitle();
                    ExamUtils.getInstance().recordChapterVideo(activityContext, vName, courseId, videoId);
                }


                // The adapter is created once. Later messages rebuild its fragments so each page
                // gets arguments from the current videoId and motionVideoData.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }
                // Runs against the list fragment assigned after any refreshFragments call.
                if (grade == 1) {
                    videoListFragment.updateOneLevelList();
                } else if (grade == 2) {
                    videoListFragment.updateTwoLevelList();
                } else if (grade == 3) {
                    videoListFragment.updateThreeLevelList();
                }
                break;
            case 10:
                // Order matters here: the selectors set videoId before the pager is built, so page
                // 0's arguments carry the chosen id, and loadCurrentVideo then fetches that same
                // id.
                if (grade == 1) {
                    gaidengji2();
                } else if (grade == 2) {
                    gaidengji3();
                } else if (grade == 3) {
                    selectThirdLevel();

                }
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(0);
                } else {
                    pagerAdapter.refreshFragments();
                }

                if (grade == 1) {
                    videoListFragment.updateOneLevelList();
                } else if (grade == 2) {
                    videoListFragment.updateTwoLevelList();
                } else if (grade == 3) {
                    videoListFragment.updateThreeLevelList();
                }
                loadCurrentVideo();
                break;
            case 21:
                // The trial has run out: show the banner, post a final position sample, report
                // study time, stop the countdown, release the player with its cover shown, and
                // offer a purchase.
                if (restWatchTime == 0) {

                    freeWatchLayout.setVisibility(View.VISIBLE);
                    uiHandler.obtainMessage(2).sendToTarget();
                    if (!TextUtils.isEmpty(videoId)) {
                        studyTimeReporter.reportWatchVod(videoId, module);
                    }
                    isCountingDown = false;
                    countdownText.setText("");
                    leftTitleText.setText("体验卡已过期");

                    videoPlayer.pausePlayer();
                    videoPlayer.releasePlayer();
                    videoPlayer.setCoverVisibility(View.VISIBLE);
                    uiHandler.removeCallbacks(countdownRunnable);
                    showPurchaseDialog();
                } else {
                    // Hides the banner while 300 or more seconds remain and shows the remaining
                    // time in formatHms form.
                    if (restWatchTime < 5 * 60) {
                        freeWatchLayout.setVisibility(View.VISIBLE);
                    } else {
                        freeWatchLayout.setVisibility(View.GONE);
                    }
                    countdownText.setText(DateStringUtils.formatHms(restWatchTime));
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

    private boolean showPurchaseDialog() {
        // Returns true only when the course is not bought and no trial time is left. onJsonSuccess
        // uses that result to stop before playback; the other callers ignore it.
        if (!(buyStatus == 1) && restWatchTime == 0) {
            new TimeLimitDialog(this, "9000109", freeWatchLength == 0, new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent powerIntent = new Intent(activityContext, CommodityDetailsActivity.class);
                    powerIntent.putExtra("id", memberSystemId);
                    powerIntent.putExtra("courseId", courseId);
                    startActivity(powerIntent);
                }
            }).show();
            return true;
        }
        return false;
    }

    /**
     * 从网络传进来的解析给本地实体类
     * grade==2
     *
     * @param oneToList 一级目录列表
     */
    private void parseTwoLevelList(JSONArray oneToList) {
        // Second-level entries come straight from Gson as VideolistTwo; the first level is built
        // by hand from "one" and "onelist". An empty input keeps the previous tree.
        if (oneToList == null || oneToList.length() == 0) {
            return;
        }
        beanlist.clear();
        for (int i = 0; i < oneToList.length(); i++) {
            JSONObject listob = oneToList.optJSONObject(i);
            VideolistOne one = new VideolistOne();
            String propName = listob.optString("one");
            one.setOne(propName);//得到封装的数据one
            JSONArray twoToList = listob.optJSONArray("onelist");
            ArrayList<VideolistTwo> twolist = new ArrayList<VideolistTwo>();
            if (twoToList != null && twoToList.length() != 0) {
                for (int j = 0; j < twoToList.length(); j++) {
                    JSONObject listother = twoToList.optJSONObject(j);
                    twolist.add(new Gson().fromJson(listother.toString(), VideolistTwo.class));
                }
                one.setOnelist(twolist);
            }
            beanlist.add(one);
        }
    }

    /*
      grade==1
     */
    private void parseOneLevelList(JSONArray userList) {
        // Each element maps to one VideolistOne through Gson; an empty or null array keeps the
        // previous tree.
        if (userList == null || userList.length() == 0) {
            return;
        }
        beanlist.clear();
        for (int i = 0; i < userList.length(); i++) {
            JSONObject person = userList.optJSONObject(i);

            VideolistOne one = new Gson().fromJson(person.toString(), VideolistOne.class);

            beanlist.add(one);
        }

    }

    /**
     * 获取视频播放地址
     */
    public void fetchVideoUrl(String courseId, String module, String videoId, boolean resetIfComplete) {
        // An empty id leaves everything unchanged. Otherwise the id is stored before the request,
        // so the position and study reports use it even before the reply arrives.
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        this.videoId = videoId;
        Map<String, String> params = new HashMap<>();
        params.put("uid", App.getUser(activityContext).getUid());
        params.put("sessionid", App.getUser(activityContext).getSessionid());
        params.put("courseid", courseId);
        params.put("type", module);
        if (isPushPage) {
            // For push pages the vid is wrapped in a small JSON text and sent encrypted; otherwise
            // it is sent as plain text.
            String txt = "{\"vid\":\"" + videoId + "\",\"date\":\"\"}";
            params.put("vid", CryptoUtils.encrypt(txt, "YOUR_VID_KEY"));
        } else {
            params.put("vid", videoId);
        }
        params.put("ip", NetworkUtils.getIpAddress());
        // The request carries the player's current definition, so the URL returned matches the
        // quality chosen in the player.
        params.put("definition", videoPlayer.getDefinition());
        params.put("market", App.channelName);
        // Id 775 routes the reply to onJsonSuccess, or on failure to sendMessage, through the same
        // case.
        requestApiFull(App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, 775, resetIfComplete, true);
    }

    @Override
    protected void onJsonSuccess(JSONObject response, int url) {
        switch (url) {
            case 775:
                motionVideoData = new Gson().fromJson(response.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    // A free video ("1") skips the purchase check. Otherwise an expired, unbought
                    // trial shows the purchase dialog and stops here without saving or playing.
                    if (!TextUtils.equals("1", motionVideoData.getIsfree()) && showPurchaseDialog()) {
                        return;
                    }


                    saveRecord();
                    if (!TextUtils.isEmpty(motionVideoData.getVideocode())) {
                        // A value of "1" marks the video as already evaluated, so leaving will not
                        // open the evaluate dialog.
                        if ("1".equals(motionVideoData.getIsEvaluation())) {
                            isEvaluated = true;
                        }
                        videoTitle = motionVideoData.getTitle();
                        videoPlayer.setCoverUrl(motionVideoData.getCover()).hideBackButtons();


                        // lastposition is in seconds and the player takes milliseconds, so 90
                        // becomes 90000. The long literal keeps large values from overflowing int.
                        videoPlayer.playUrlResume(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
                        videoPlayer.setChannelNumber(videoId);
                        // Rebuilding the pager gives the handout and teacher pages the newly
                        // fetched video data.
                        uiHandler.sendEmptyMessage(11);
                    } else {
                        // Without a video code nothing plays, and the pager is not rebuilt.
                        ToastUtils.makeText(activityContext, "未获取到该视频播放地址，请联系客服！", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showMessageResource(R.string.unknown_error);
                }
                break;
        }
    }

    @Override
    public void setControlsVisible(boolean autoPlay) {
        autoPlayNext = autoPlay;
    }

    @Override
    public void onPlayClicked() {
        videoPlayer.setIsFirst(true);
        // Same condition as showPurchaseDialog. Otherwise the last fetched URL plays again from
        // its saved position.
        if (!(buyStatus == 1) && restWatchTime == 0) {
            new TimeLimitDialog(this, "9000109", freeWatchLength == 0, new TimeLimitDialog.OnBuyClickListener() {
                @Override
                public void onBuyClick() {
                    Intent powerIntent = new Intent(activityContext, CommodityDetailsActivity.class);
                    powerIntent.putExtra("id", memberSystemId);
                    powerIntent.putExtra("courseId", courseId);
                    startActivity(powerIntent);
                }
            }).show();
        } else {
            if (motionVideoData != null) {
                videoPlayer.playUrlResume(motionVideoData.getVideocode(), motionVideoData.getTitle(), motionVideoData.getLastposition() * 1000L);
            }
        }
    }

    @Override
    public void onDownloadClicked(boolean isVideoDownload) {
        // Both download choices need a fetched video.
        if (motionVideoData == null) {
            return;
        }
        new DownloadChoiceDialog(this, new DownloadChoiceDialog.DownloadChoiceCallback() {
            @Override
            public void onVideoDownload() {
                // The video download uses the player's download URL and the title of the course
                // held by App.
                CourseCacheHelper.downloadVideo((BaseActivity) activityContext, isVideoDownload, videoPlayer.getDownloadUrl(),
                        "", "", App.getInstance().currentCourse.getTitle(), courseId, "", "", videoName, module, getVideoTitle(), "", "", "", videoId, true, true);
            }

            @Override
            public void onHandoutDownload() {
                // The handout is downloaded only when a handout URL exists; otherwise a message
                // dialog is shown.
                if (motionVideoData == null || TextUtils.isEmpty(motionVideoData.getKejianurl())) {
                    showMessageDialog("讲义为空，无法下载");
                    return;
                }
                CourseCacheHelper.downloadPdf((BaseActivity) activityContext, isVideoDownload, motionVideoData.getKejianurl(),
                        "", "", App.getInstance().currentCourse.getTitle(), courseId, "", "", videoName, module, "", getVideoTitle(), "", "", "", videoId, true, true);
            }
        }).showChoices(CourseCacheHelper.isVideoCached(activityContext, courseId, "", module, videoPlayer.getDownloadUrl(), videoId),
                CourseCacheHelper.isPdfCached(activityContext, courseId, "", module, motionVideoData.getKejianurl(), videoId),
                getVideoTitle(), motionVideoData.getKejianurl());
    }

    @Override
    public void onDefinitionSelected(int definitionResolution) {
        // Fetches the URL again, passing false, and fetchVideoUrl reads the player's definition
        // for the new request.
        reLoadVideoUrl(false);
        ToastUtils.makeText(activityContext, "正在为您切换" + videoPlayer.getDefinitionLabel(true), Toast.LENGTH_SHORT).show();
    }

    private void readIntentExtras(Intent intent) {
        isPushPage = intent.getBooleanExtra("isPushPage", false);
        videoId = intent.getStringExtra("kpid");
        videoName = intent.getStringExtra("title");
        module = intent.getStringExtra("module");
        courseId = intent.getStringExtra("courseId");
        historyTitle = intent.getStringExtra("videohistoryTitle");
        // Reads the flag but does not store it.
        intent.getBooleanExtra("isHomeVideo", false);
        isUnitPage = intent.getBooleanExtra("isUnit", false);
        memberSystemId = intent.getStringExtra("memberSystemid");
        // The preferences name joins the user, courseId and module, so each course and module
        // keeps its own saved indices.
        String spKey = App.getUser(activityContext) + courseId + module;
        sp = new CipherSharedPreferences(activityContext, spKey, Context.MODE_PRIVATE);
        // With no saved record all indices start at 0, and the selectors fall back to 0 if a saved
        // index is out of range.
        frist_old = sp.getInt("video_frist_postion", 0);
        first = frist_old;
        second_old = sp.getInt("video_second_postion", 0);
        second = second_old;
        third_old = sp.getInt("video_third_postion", 0);
        third = third_old;
    }

    /**
     * Builds each page's arguments from the activity's state when the pager asks for it;
     * refreshFragments forces this to happen again.
     */
    class VideoPagerAdapter extends FragmentStatePagerAdapter {
        private FragmentManager fragmentManager;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (position == 0) {
                // Page 0 gets the id, the tree, the history title and the share flag; grade is
                // stored under the key "gradle".
                bundle.putString("kpid", videoId);
                bundle.putString("module", module);
                bundle.putBoolean("isExpand", true);
                bundle.putSerializable("beanlist", beanlist);
                bundle.putString("videohistoryTitle", historyTitle);
                bundle.putInt("gradle", grade);
                bundle.putString("isshare", isShare);
                bundle.putString("courseId", courseId);
                bundle.putString("module", module);
                if (isPushPage) {
                    bundle.putBoolean("isPushPage", true);
                }
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // Before any URL fetch, the handout page receives only kpid.
                if (motionVideoData != null) {
                    bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                    bundle.putString("title", motionVideoData.getTitle());
                    bundle.putString("kejianurl", motionVideoData.getKejianurl());
                }
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 2) {
                // The teacher page is always given the JSON; when motionVideoData is null, Gson
                // writes the text "null".
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void refreshFragments() {
            // Removes every fragment this manager holds, recreates the three pages in the same
            // order and tells the pager to reload them.
            List<Fragment> fragments1 = fragmentManager.getFragments();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragments1) {
                transaction.remove(fragment);
            }
            transaction.commit();
            fragments.clear();
            videoListFragment = new ViewVideoListFragment();
            fragments.add(videoListFragment);
            fragments.add(new HandOutFragment());
            fragments.add(new IntroductionTeachersFragment());
            pagerAdapter.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop every page and ask getItem again, so
            // the new fragments and arguments are used.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no page state, so pages are always rebuilt through getItem.
            return null;
        }
    }

    @Override
    protected void sendMessage(int url, int code, String errorInfo) {
        switch (url) {
            case 775:
                // This code opens the purchase dialog, which appears only when the course is not
                // bought and the trial is used up.
                if (code == 40036) {
                    showPurchaseDialog();
                } else if (code == 10003) {
                    // 未签署协议
                    showDialogWithOptions(null, "您还未签署相关协议，\n请签署后再来学习。", "去签署", (dialog, which) -> {
                                Intent intent = new Intent(activityContext, SignAnAgreementActivity.class);
                                // from is set to false for the agreement screen.
                                intent.putExtra("courseId", courseId).putExtra("from", false);
                                activityContext.startActivity(intent);
                            }, "返 回", (dialog, which) -> finish(),
                            true);
                } else if (code == 20003) {
                    // This code opens the non-cancellable login dialog.
                    showLoginDialog();
                } else {
                    // Any other failure shows the server's message, and confirming it closes the
                    // player.
                    showConfirmDialog(errorInfo, (dialog, which) -> finish());
                }
                break;
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        // After an unbought trial ends, state changes are ignored entirely: isPlaying keeps its
        // last value, the countdown stays stopped and auto-next never runs.
        if (!(buyStatus == 1) && restWatchTime == 0) {
            return;
        }
        isPlaying = (playbackState == ExoVideoView.PlaybackState.PLAYING);
        if (playbackState == ExoVideoView.PlaybackState.PLAYING) {
            // The first tick comes one second after playback starts or resumes.
            if (isCountingDown && countdownPaused) {
                countdownPaused = false;
                uiHandler.postDelayed(countdownRunnable, 1000);
            }
        } else if (playbackState == ExoVideoView.PlaybackState.PAUSE) {
            if (isCountingDown) {
                countdownPaused = true;
                uiHandler.removeCallbacks(countdownRunnable);
            }
        }
        if (!hasPlayed && isPlaying) {
            hasPlayed = true;
        }
        // Waits 3 seconds after the end, matching the completed message, then moves to the next
        // item for the current grade unless setControlsVisible(true) arrived in that window.
        if (playbackState == ExoVideoView.PlaybackState.ENDED) {
            autoPlayNext = false;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (autoPlayNext)
                        return;
                    if (grade == 1) {
                        gaidengji1();
                    } else if (grade == 2) {
                        baodengji();
                    } else if (grade == 3) {
                        gaidengji4();
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        // Landscape hides the status bar area, title bar, tabs and pager so the player fills the
        // screen; portrait restores them and the player's back buttons stay hidden.
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            // 横屏时隐藏状态栏、标题栏和下方Tab
            LoginUtils.setLightStatusBar(this, false);
            LoginUtils.setFullScreen(this);
            viewlineTop.setVisibility(View.GONE);
            titleBar.setVisibility(View.GONE);
            findViewById(R.id.video_view_tab).setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
        } else {
            LoginUtils.setLightStatusBar(this, true);
            viewlineTop.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            findViewById(R.id.video_view_tab).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            videoPlayer.hideBackButtons();
        }
    }
}
