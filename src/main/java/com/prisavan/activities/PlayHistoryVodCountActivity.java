/*
 * Plays a single past-year video on demand, resuming from the position the server last stored.
 * Module "14" gets the stream from a chapter-detail request keyed by the channel number, and any
 * other module uses the video-code request. Both replies share code 1 and lead to handler message
 * 1, which starts the player. One timer task posts message 2 to report the position in seconds and
 * another records study time; both are gated by the isPlaying flag that playback-state callbacks
 * keep.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.prisavan.App;
import com.prisavan.bean.MotionVideoData;
import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.OrientationHelper;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 历年视频点播历程
 */
public class PlayHistoryVodCountActivity extends VideoPlayerActivity implements ExoVideoView.VideoViewListener {

    private RelativeLayout titleBar;//标题栏
    /**
     * True only while the player reports PLAYING; gates the study record and the position report.
     */
    private boolean isPlaying = false;// 是否正在播放中
    private StudyRecordTimer studyRecorder;//学习记录服务
    private ExoVideoView videoView;//播放器控件
    private String moduleId = "";
    /**
     * Video id sent as vid or kpid in requests and as the id in every report.
     */
    private String channelNumber = "";
    private MotionVideoData videoData;//视频地址返回结果
    private String courseId = "";
    private long position = 0L;// 当前播放位置，单位毫秒
    private VideoPositionReporter progressReporter;//播放进度上报服务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_playhistorevideo);
        // Timers start before the extras are read; their tasks stay idle until channelNumber is
        // set and playback begins.
        initPlayerAndTimers();
        moduleId = getIntent().getStringExtra("moduleID");
        courseId = getIntent().getStringExtra("courseId");
        channelNumber = getIntent().getStringExtra("channelnumber");
        // Module "14" uses a different endpoint, but both replies arrive under code 1.
        if ("14".equals(moduleId)) {//章节课
            requestChapterDetail(moduleId);
        } else {
            //向服务器请求视频地址
            requestVideoUrl();
        }
    }

    /**
     * 初始化基础变量和状态
     */
    private void initPlayerAndTimers() {
        // The TimerTask fields already exist here, since field initializers run before onCreate.
        studyRecorder = new StudyRecordTimer(this);
        studyRecorder.startTimer(recordTask);
        //启动定时服务（上报播放进度）
        progressReporter = new VideoPositionReporter(this);
        progressReporter.startReporting(reportTask);
        videoView = (ExoVideoView) findViewById(R.id.exo_video_player);
        videoView.setPlayerListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
    }

    /**
     * 请求视频url
     */
    private void requestVideoUrl() {
        // Without a channel number nothing is requested and the player stays empty.
        if (TextUtils.isEmpty(channelNumber)) {
            return;
        }
        HashMap params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("type", moduleId);
        params.put("courseid", courseId);
        params.put("vid", channelNumber);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("definition", videoView.getDefinition());
        params.put("market", App.channelName);
        requestApiWithCode(App.apiHost + "/video/getvideocode", "【动态视频】获取视频地址", params, 1);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // Falls back to a fixed status bar colour when the light style cannot be applied.
        if (!LoginUtils.applyStatusBarStyle(this, true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoView;
    }

    @Override
    public void onBackPressed() {
        //若当前为锁定竖屏状态时不能通过返回键退出页面
        if (videoView.getIsLock()) {
            return;
        }
        // Returns RESULT_OK on a normal close; while the player is locked the back key is ignored.
        setResult(RESULT_OK);
        finish();
    }

    //定时上报播放进度
    private TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            // Posts message 2 so the position is read and reported in onHandlerMessage.
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };

    //定时上报学习记录
    private TimerTask recordTask = new TimerTask() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(channelNumber) && isPlaying) {
                studyRecorder.reportWatchVod(channelNumber, moduleId);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (studyRecorder != null && !studyRecorder.isEnabled()) {
            studyRecorder.setEnabled(true);
        }
        if (progressReporter != null && !progressReporter.isReportEnabled()) {
            progressReporter.setReportEnabled(true);
        }
    }

    /**
     * 请求考点详情
     */
    private void requestChapterDetail(String currentModule) {
        // The request uses the fields, not the argument; the channel number goes out as kpid.
        HashMap params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("kpid", channelNumber);
        params.put("courseid", courseId);
        params.put("definition", videoView.getDefinition());
        params.put("market", App.channelName);
        params.put("module", moduleId);
        requestApiWithCode(App.apiHost + "/knowPoint/getdetail", "【章节课】获取考点详情", params, 1);
    }

    @Override
    protected void sendMessage(int msgWhat, int code, String msg) {
        // Every message goes to the base handling.
        switch (msgWhat) {
            default:
                super.sendMessage(msgWhat, code, msg);
                break;
        }
    }

    @Override
    protected void onJsonSuccess(JSONObject obj, int msgWhat) {
        // The base class runs first for every code.
        super.onJsonSuccess(obj, msgWhat);
        switch (msgWhat) {
            case 1://请求动态视频地址成功
                videoData = new Gson().fromJson(obj.toString(), MotionVideoData.class);
                // Message 1 is posted only when parsing gave a value, so its handler reads
                // videoData without a null check.
                if (videoData != null) {
                    uiHandler.sendEmptyMessage(1);
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onDefinitionSelected(int definition) {
        // Requests the same stream again, now carrying the definition selected in videoView.
        if ("14".equals(moduleId)) {
            requestChapterDetail(moduleId);
        } else {
            requestVideoUrl();
        }
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 1://请求视频地址成功

                // lastposition is in seconds and becomes the resume point in ms, e.g. 90 gives 90
                // 000. Download and share are hidden and orientation locking is on.
                videoView.setCoverUrl(videoData.getCover())
                        .setDownloadVisible(false)
                        .setShareVisible(false)
                        .setOrientationLocked(true)
                        .playUrlResume(videoData.getVideocode(), videoData.getTitle(), Long.valueOf(videoData.getLastposition() * 1000L));
                break;
            case 2:
                //返回该视频的播放位置，单位毫秒
                position = videoView.getCurrentPosition();
                if (!TextUtils.isEmpty(channelNumber) && position > 0 && isPlaying) {
                    progressReporter.reportVideoPosition(channelNumber, String.valueOf((position / 1000)), moduleId, videoView.getTitle(), courseId);
                }
                break;
        }
    }

    @Override
    protected void onError2(int msgWhat) {
        super.onError2(msgWhat);
    }

    @Override
    public void onOrientationChanged(OrientationHelper.Orientation orientation) {
        // Landscape hides the title bar and the navigation bar and locks to landscape; portrait
        // shows the title bar again.
        if (orientation == OrientationHelper.Orientation.LANDSCAPE) {
            LoginUtils.applyStatusBarStyle(this, false);
            titleBar.setVisibility(View.GONE);
            LoginUtils.setNavigationBarVisible(this, false);
            LoginUtils.lockLandscape(this);
        } else {
            LoginUtils.applyStatusBarStyle(this, true);
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both timers so no task acts after the page is gone.
        super.onDestroy();
        if (studyRecorder != null) {
            studyRecorder.stopTimer();
        }
        if (progressReporter != null) {
            progressReporter.stopReporting();
        }
    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState playbackState) {
        if (playbackState == ExoVideoView.PlaybackState.PLAYING) {//播放中
            // Any state other than PLAYING clears the flag and stops reporting.
            isPlaying = true;
        } else {
            isPlaying = false;
        }
    }
}
