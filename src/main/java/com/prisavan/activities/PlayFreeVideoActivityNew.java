/*
 * Plays the free trial videos of a term and stops playback once the trial length is reached.
 * onCreate fetches the trial list. Its reply is parsed one way for grade "2" and another for grade
 * "1", picks the first available video and its trial length, and then asks for that video's
 * detail, whose reply starts the player. Once playback reaches PLAYING, handler message 2 compares
 * the position with the trial limit, reschedules itself to fire at that limit and reports
 * progress, while a second task records study time. The first detail reply also builds a two-page
 * pager of handout and catalog fragments, which is rebuilt when the catalog flags a click.
 */
package com.prisavan.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisavan.App;
import com.prisavan.bean.FreeVideo;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.fragments.FreeCatalogFragment;
import com.prisavan.fragments.HandOutFragment;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免费体验视频页面 - 新版
 */
public class PlayFreeVideoActivityNew extends VideoPlayerActivity implements View.OnClickListener, ExoVideoView.VideoViewListener {

    private RelativeLayout handoutLayout, catalogLayout, teacherLayout;
    private View statusBar,handoutLine,catalogLine;
    private TextView handoutTv, catalogTv;
    /**
     * Set from the list reply and by every playVideo call, and reused when the definition changes
     * and as kpid in both pages' arguments.
     */
    public String videoId;//当前视频id
    /**
     * Fixed to "99999" in onCreate; sent with progress reports, study records and the continue
     * dialog.
     */
    private String moduleId;
    private String courseId;
    private String termId, grade;
    /**
     * Last detail reply; the handout page receives it as JSON.
     */
    private MotionVideoData motionVideoData;//动态视频详情
    private StudyRecordTimer studyRecorder;//学习记录服务
    private VideoPositionReporter progressReporter;//播放进度上报服务
    private ViewPager viewPager;
    private List<Fragment> fragments;//讲义和目录的fragment
    /**
     * Catalog entry to expand: the group index in the grade "2" path, -1 when the video is started
     * by id.
     */
    public int expandIndex;//自动选中列表中的第几集
    private VideoPagerAdapter pagerAdapter;
    /**
     * Parsed only in the grade "2" path; passed to the catalog page as JSON.
     */
    private FreeVideo freeVideo;
    /**
     * Built only in the grade "1" path from the reply's list array; passed to the catalog page as
     * JSON.
     */
    private FreeVideo.ListBean videoList;
    private ExoVideoView videoView;//播放器控件
    /**
     * True only after a PLAYING callback inside the trial; cleared on any other state or when the
     * trial dialog pauses, and read by both timer tasks and by message 2.
     */
    public boolean playing = false;//是否正在播放中

    /**
     * 当前播放位置，单位秒
     */
    private long currentSeconds = 0L;
    /**
     * 此视频的免费体验时长
     */
    private long limitedTime = 0L;

    //定时上报播放进度
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            // Posts message 2 so the position check and report run in onHandlerMessage on the
            // handler, not inside the task.
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };

    //定时上报学习记录
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            // moduleId is set in onCreate before this task starts, so a known video id and the
            // playing flag are what let a record through.
            if (playing && !TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(moduleId)) {
                studyRecorder.reportWatchVod(videoId, moduleId);
            }
        }
    };

    /**
     * 切换到第几个tab
     */
    private void selectTab(int index) {
        // Index 0 highlights the handout tab and 1 the catalog tab; any other index leaves both
        // tabs as they are.
        if (index == 0) {
            handoutTv.setTextColor(ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            handoutLine.setVisibility(View.VISIBLE);
            catalogTv.setTextColor(ContextCompat.getColor(activityContext, R.color.g333333));
            catalogLine.setVisibility(View.GONE);

        } else if (index == 1) {
            handoutTv.setTextColor(ContextCompat.getColor(activityContext, R.color.g333333));
            handoutLine.setVisibility(View.GONE);
            catalogTv.setTextColor(ContextCompat.getColor(activityContext, R.color.theme_bar_title));
            catalogLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化视频列表
     */
    private void initVideoList() {
        // Playback begins only after the list reply reaches onJsonSuccess.
        requestFreeVideoList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Page order is fixed, handout at 0 and catalog at 1; onHandlerMessage casts index 1 to
        // FreeCatalogFragment.
        fragments = new ArrayList<>();
        fragments.add(new HandOutFragment());
        fragments.add(new FreeCatalogFragment());
        statusBar = findViewById(R.id.exo_status_bar);
        handoutLayout = (RelativeLayout) findViewById(R.id.handout_rl);
        handoutLayout.setOnClickListener(this);
        catalogLayout = (RelativeLayout) findViewById(R.id.catalog_rl);
        catalogLayout.setOnClickListener(this);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_rl);
        View teacher_line = findViewById(R.id.teacher_line);
        teacherLayout.setOnClickListener(this);
        // The teacher tab is hidden, and its id falls to the default case in onClick.
        teacherLayout.setVisibility(View.GONE);
        handoutTv = (TextView) findViewById(R.id.handout_tv);
        catalogTv = (TextView) findViewById(R.id.catalog_tv);
        TextView teacherTv = (TextView) findViewById(R.id.teacher_tv);
        handoutLine = findViewById(R.id.handout_line);
        catalogLine = findViewById(R.id.catalog_line);

        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes as well as with tab clicks.
                selectTab(position);
            }
        });
    }

    /**
     * 弹出继续播放的对话框
     */
    private void showContinueDialog() {
        //显示升级对话框
        if (videoView.getPlayWhenReady()) {
            // Pauses only if the player is set to play, and clears playing so message 2 and the
            // study record stop acting.
            videoView.pausePlayer();
            playing = false;
        }
        // Continue opens SelectServicesActivity with the current video, course and module; cancel
        // only shows the controls again in landscape and leaves playback paused.
        showTwoButtonDialog("温馨提示", "免费试听已结束，是否继续观看？", "继续观看", (dialog, view) -> {
            Intent intent = new Intent(PlayFreeVideoActivityNew.this, SelectServicesActivity.class)
                    .putExtra("fromid", 4).putExtra("memberSystemid", videoId)
                    .putExtra("courseId", courseId).putExtra("module", moduleId);
            startActivity(intent);
        }, "取消", (dialog, view) -> {
            if (videoView.isInLandscape()) {
                videoView.setControlsHidden(false);
            }
        });
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoView;
    }

    public void requestFreeVideoList() {
        // The reply comes back under code 13106 and is handled in onJsonSuccess.
        HashMap params = new HashMap<>();
        params.put("termid", termId);
        requestApiWithCode(App.apiHost + "/video/getFreeVideoList", "【免费试听】获取新版试听视频列表_Cloned", params, 13106);
    }

    public void initPlayer() {
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        // Routes playback-state, definition and orientation callbacks to this activity.
        videoView.setPlayerListener(this);
    }

    @Override
    public void onBackPressed() {
        //若当前为锁定竖屏状态时不能通过返回键退出页面
        if (videoView.getIsLock()) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handout_rl:
                // Tab clicks only move the pager; onPageSelected then updates the tab colours.
                viewPager.setCurrentItem(0);
                break;
            case R.id.catalog_rl:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_play_class);
        Intent intent = getIntent();
        // grad must be "1" or "2" for the list reply to start a video; any other value, or none,
        // leaves the player empty.
        termId = intent.getStringExtra("termid");
        grade = intent.getStringExtra("grad");
        moduleId = "99999";
        courseId = App.getInstance().selectedCourse.getId();
        // Views and player are created before the list request, because its reply drives both
        // videoView and the pager.
        initViews();
        initPlayer();
        //初始化视频列表
        initVideoList();
        // Both tasks start right away; they only take effect once playing turns true.
        studyRecorder = new StudyRecordTimer(activityContext);
        studyRecorder.startTimer(recordTask);
        progressReporter = new VideoPositionReporter(activityContext);
        progressReporter.startReporting(reportTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (studyRecorder != null) {
            studyRecorder.stopTimer();
        }
        if (progressReporter != null) {
            progressReporter.stopReporting();
        }
        // Removes every pending message, including the delayed trial-limit check, so none runs
        // after the page is destroyed.
        if (uiHandler != null) {
            //移除消息队列中所有消息和所有的Runnable
            uiHandler.removeCallbacksAndMessages(null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Turns either reporter back on if it was found disabled when the page returns to the
        // foreground.
        if (studyRecorder != null && !studyRecorder.isEnabled()) {
            studyRecorder.setEnabled(true);
        }
        if (progressReporter != null && !progressReporter.isReportEnabled()) {
            progressReporter.setReportEnabled(true);
        }
    }

    public void playVideoById(String videoId) {
        // Index -1 means no catalog entry is chosen, and the refresh flag is true.
        playVideo(videoId, -1, true);
    }

    /**
     * @param videoId 视频id
     * @param index   选中列表中的第几集
     */
    public void playVideo(String videoId, int index, boolean isCanRefresh) {
        // The id and index are stored first so that definition switches and the pager arguments
        // use them. module is sent as the literal "99999", the same value moduleId holds, and the
        // reply arrives under code 821.
        this.videoId = videoId;
        this.expandIndex = index;
        HashMap params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("vid", videoId);
        params.put("module", "99999");
        params.put("definition", videoView.getDefinition());
        params.put("courseid", App.getInstance().selectedCourse.getId());
        requestApiFull(App.apiHost + "/video/getFreeVideoDetail", "【免费试听】获取新版试听视频地址", params, 821, isCanRefresh, true);
    }

    public void playVideoAt(String videoId, int index) {
        // Passes false as the refresh flag; onDefinitionSelected uses this path.
        playVideo(videoId, index, false);
    }


    @Override
    public void onDefinitionSelected(int definition) {
        // Reloads the same video at the same catalog index; the new request picks up the chosen
        // definition from videoView.
        playVideoAt(videoId, expandIndex);
        ToastUtils.makeText(activityContext, "正在为您切换" + videoView.getDefinitionLabel(true),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断是否处于体验时长内
     */
    private boolean isWithinFreeTime(long currentTime) {
        // Strict comparison in whole seconds: with a limit of 60, second 59 is inside and second
        // 60 is not, and a limit of 0 puts every position outside.
        return currentTime < limitedTime;
    }

    @Override
    protected void onJsonSuccess(JSONObject obj, int msgWhat) {
        switch (msgWhat) {
            case 13106://获得试听视频列表成功
                // Grade "2" reads the reply as a FreeVideo whose list holds groups; the first
                // group with at least one video supplies the first video, and that group's index
                // becomes expandIndex.
                if ("2".equals(grade)) {
                    freeVideo = new Gson().fromJson(obj.toString(), FreeVideo.class);
                    if (freeVideo != null && freeVideo.getList() != null) {
                        for (int i = 0; i < freeVideo.getList().size(); i++) {
                            if (freeVideo.getList().get(i) != null && freeVideo.getList().get(i).getVideoList() != null && freeVideo.getList().get(i).getVideoList().size() > 0) {
                                videoId = freeVideo.getList().get(i).getVideoList().get(0).getId();
                                Long time = freeVideo.getList().get(i).getVideoList().get(0).getLimitedTime();
                                // A video without its own limit uses the list-wide limit.
                                if (time == null) {
                                    limitedTime = freeVideo.getLimitedTime();
                                } else {
                                    limitedTime = time;
                                }
                                // The limit is set before playback is requested, because the first
                                // PLAYING callback checks it.
                                playVideo(videoId, i, true);
                                break;
                            }
                        }
                    }
                } else if ("1".equals(grade)) {
                    // Grade "1" reads the reply's list array as a flat list of videos and wraps it
                    // in one ListBean for the catalog page.
                    JSONArray array = obj.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        videoList = new FreeVideo.ListBean();
                        List<FreeVideo.ListBean.Video> beans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each array element is turned back into text and parsed into a Video
                            // bean.
                            FreeVideo.ListBean.Video video = new Gson().fromJson(array.optJSONObject(i).toString(), FreeVideo.ListBean.Video.class);
                            beans.add(video);
                        }
                        videoList.setVideoList(beans);
                        if (beans.size() > 0) {
                            videoId = beans.get(0).getId();
                            Long time = beans.get(0).getLimitedTime();
                            if (time == null) {
                                // A missing per-video limit is filled from the reply's top-level
                                // limitedTime string and read back; if that still yields null, the
                                // limit is 60 seconds.
                                beans.get(0).setLimitedTime(obj.optString("limitedTime"));
                                limitedTime = beans.get(0).getLimitedTime() == null ? 60 : beans.get(0).getLimitedTime();
                            } else {
                                limitedTime = time;
                            }

                            // Starts with index -1, so the catalog expands no entry.
                            playVideoById(videoId);
                        }
                    }
                }
                break;
            case 821://获得动态视频地址成功
                motionVideoData = new Gson().fromJson(obj.toString(), MotionVideoData.class);
                if (motionVideoData != null) {
                    // Starts the returned stream with the download button hidden.
                    videoView.setCoverUrl(motionVideoData.getCover())
                            .setDownloadVisible(false)
                            .playUrl(motionVideoData.getVideocode(), motionVideoData.getTitle());
                } else {
                    toastResource(R.string.unknown_error);
                }
                // Posted even when parsing gave null, so the pager is still built after the first
                // detail reply.
                uiHandler.sendEmptyMessage(821);
                break;
            default:
                super.onJsonSuccess(obj, msgWhat);
                break;
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 821:
                // The adapter is created only once; the first reply opens the catalog page.
                if (pagerAdapter == null) {
                    pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.setCurrentItem(1);
                }
                // A catalog click flag is consumed here, and both pages are rebuilt so they get
                // the new video's data.
                if (((FreeCatalogFragment) fragments.get(1)).itemClicked) {
                    ((FreeCatalogFragment) fragments.get(1)).itemClicked = false;
                    pagerAdapter.resetPages();
                }
                break;
            case 2:
                //返回该视频的播放时间，单位秒
                if (playing) {
                    // Milliseconds are truncated to whole seconds, e.g. 59 999 ms gives 59.
                    currentSeconds = videoView.getCurrentPosition() / 1000;
                    //超过试听时长 弹出对话框 提示用户升级
                    if (!isWithinFreeTime(currentSeconds)) {
                        // Once the trial is over, nothing is rescheduled and nothing is reported.
                        showContinueDialog();
                        break;
                    }
                    // The report timer ticks every 10 s: the trial's end is checked again at its limit.
                    uiHandler.removeMessages(2);
                    // The delay is the remaining trial time in ms, at least 100: a 60 s limit at
                    // 45 000 ms gives 15 000 ms. Removing first keeps only one check pending.
                    uiHandler.sendEmptyMessageDelayed(2, Math.max(100, limitedTime * 1000 - videoView.getCurrentPosition()));
                    //视频id、播放时间、所属模块、视频标题、课程id
                    if (!TextUtils.isEmpty(videoId) && currentSeconds > 0) {
                        // Only positive positions are reported, so second 0 is skipped.
                        progressReporter.reportVideoPosition(videoId, String.valueOf(currentSeconds), moduleId,
                                videoView.getTitle(), courseId);
                    }
                }
                break;
            default:
                break;
        }
        // The base class still sees every message, 821 and 2 included.
        super.onHandlerMessage(msg);
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        if (playbackState == ExoVideoView.PlaybackState.PLAYING) {//播放中
            // 超过试听时长 弹出对话框 提示用户升级
            if (!isWithinFreeTime(videoView.getCurrentPosition() / 1000)) {
                showContinueDialog();
            } else {
                //隐藏播放器控制条
                videoView.setControlsHidden(true);
                playing = true;
                // Runs the position check at once instead of waiting for the next timer tick.
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            // Any other state clears playing, so a pending message 2 then does nothing.
            playing = false;
        }
    }

    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            // Landscape hides the custom status bar view and locks to landscape; portrait shows
            // that view again.
            LoginUtils.applyStatusBarStyle(this, false);
            LoginUtils.lockLandscape(this);
            statusBar.setVisibility(View.GONE);
        } else {
            LoginUtils.applyStatusBarStyle(this, true);
            statusBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void sendMessage(int msgWhat, int code, String msg) {
        switch (msgWhat) {
            case 821:
                // Code 10003 on the detail request shows a confirm dialog; confirming opens
                // SignAnAgreementActivity for this course and closes this page.
                if (code == 10003) {//去签约
                    showConfirmDialog(msg, (dialog, view) -> {
                        Intent intent = new Intent(activityContext, SignAnAgreementActivity.class)
                                .putExtra("courseId", courseId)
                                .putExtra("from", false);
                        activityContext.startActivity(intent);
                        finish();
                    });
                } else {
                    super.sendMessage(msgWhat, code, msg);
                }
                break;
            default:
                super.sendMessage(msgWhat, code, msg);
                break;
        }
    }

    public static Intent createIntent(Context context) {
        // Carries no extras; callers add termid and grad themselves.
        return new Intent(context, PlayFreeVideoActivityNew.class);
    }

    /**
     * Serves the two prebuilt fragments, giving them arguments from the activity's current data
     * each time a page is created.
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
                // The handout page gets the detail reply as JSON plus the video id under kpid.
                bundle.putString("motionVideoData", new Gson().toJson(motionVideoData));
                bundle.putString("kpid", videoId);
                fragments.get(position).setArguments(bundle);
            } else if (position == 1) {
                // The catalog page gets both list forms as JSON, the video id and the entry to
                // expand.
                bundle.putString("freeVideo", new Gson().toJson(freeVideo));
                bundle.putString("videoList", new Gson().toJson(videoList));
                bundle.putString("kpid", videoId);
                bundle.putInt("expandIndex", expandIndex);
                fragments.get(position).setArguments(bundle);
            }
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * 重建讲义和目录的Fragment并刷新页面
         */
        public void resetPages() {
            // Removes every fragment the manager holds and runs the removal at once, so the pager
            // finds no old instance when it builds new ones.
            List<Fragment> fragmentList = this.fragmentManager.getFragments();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            for (Fragment f : fragmentList) {
                transaction.remove(f);
            }
            transaction.commit();
            this.fragmentManager.executePendingTransactions();
            // Fresh instances replace the old ones, so getItem can give them new arguments.
            fragments.clear();
            fragments.add(new HandOutFragment());
            fragments.add(new FreeCatalogFragment());
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
            // recreate both pages.
            notifyDataSetChanged();
        }

        /**
         * 通过返回POSITION_NONE来刷新数据
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page counts as changed, so each notifyDataSetChanged recreates all pages.
            return POSITION_NONE;
        }
    }
}
