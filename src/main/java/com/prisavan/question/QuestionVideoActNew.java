/*
 * Plays a question's video full screen from the URL, title and start position passed as intent
 * extras. Handler message 1 starts playback. For online videos, two timers run: one reports watch
 * time, the other posts message 2 to report the current position in seconds. isPlaying, updated
 * from the player's state callback, gates both reports. Back press and onDestroy stop the timers.
 */
package com.prisavan.question;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.prisavan.exoplayer.ExoVideoView;
import com.prisavan.exoplayer.VideoPlayerActivity;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.utils.VideoPositionReporter;
import com.prisavan_health.R;

import java.util.TimerTask;

/**
 * 试题详情的视频播放
 */
public class QuestionVideoActNew extends VideoPlayerActivity implements ExoVideoView.VideoViewListener {
    private String title;// 视频title
    private String videoPath;// 视频地址路径
    private  String vid; // 视频id
    private String model;// 模块名称
    private String courseId;// 课程id
    private ExoVideoView videoPlayer;
    private boolean isLocal = false;// 是否本地文件
    private boolean isPlaying = false; // 视频状态
    private StudyRecordTimer progressRecorder;
    private VideoPositionReporter historyRecorder;
    private boolean hideDefinition = false;
    /**
     * Start position in milliseconds from the "videoPosition" extra, -1 when absent. Message 2
     * overwrites it with the live position.
     */
    private long videoPosition = -1;

    /**
     * 初始化界面组件
     */
    private void initViews() {
        videoPlayer = findViewById(R.id.exo_video_player);
        videoPlayer.setPlayerListener(this);
        // Each id is handed to the local history only when non-empty.
        if (!TextUtils.isEmpty(vid)) {
            videoPlayer.getLocalVideoHistory().setVid(vid);
        }
        if (!TextUtils.isEmpty(model)) {
            videoPlayer.getLocalVideoHistory().setModuleId(model);
        }
        if (!TextUtils.isEmpty(courseId)) {
            videoPlayer.getLocalVideoHistory().setCourseId(courseId);
        }
        uiHandler.sendEmptyMessage(1);
        // Both recorders exist only for online playback, so every later use checks isLocal or
        // null.
        if (!isLocal) {
            // 视频播放时长
            progressRecorder = new StudyRecordTimer(activityContext);
            progressRecorder.startTimer(progressTask);
            // 学习历史的记录，只有在线的时候
            historyRecorder = new VideoPositionReporter(activityContext);
            historyRecorder.startReporting(historyTask);
        }
        // 是否显示切换画质
        if (hideDefinition) videoPlayer.setDefinition(hideDefinition);// 用true来控制
    }

    @Override
    public ExoVideoView getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onBackPressed() {
        // While the screen is locked, back is ignored.
        if (videoPlayer.getIsLock()) {
            return;
        }
        // Timers and all pending messages are cleared before leaving, so no report runs after the
        // activity closes.
        stopRecorders();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_video_question);
        setFullScreen(true);
        title = getIntent().getStringExtra("title");
        videoPath = getIntent().getStringExtra("videoPath");
        videoPosition = getIntent().getLongExtra("videoPosition", -1);
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        hideDefinition = getIntent().getBooleanExtra("isNotShowDefinition", false);
        vid = getIntent().getStringExtra("vid");
        courseId = getIntent().getStringExtra("courseId");
        model = getIntent().getStringExtra("model");
        initViews();
    }

    /**
     * 重写 OnResume() 方法来再次启动报告任务
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isLocal) {
            // Recorders disabled elsewhere are turned back on when the screen returns, only for
            // online videos whose recorders exist.
            if (progressRecorder != null && !progressRecorder.isEnabled()) {
                progressRecorder.setEnabled(true);
            }
        }
        if (!isLocal) {
            if (historyRecorder != null && !historyRecorder.isReportEnabled()) {
                historyRecorder.setReportEnabled(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopRecorders();
        if (uiHandler != null) {
            // Only message 2 is removed here; the back path clears every message.
            uiHandler.removeMessages(2);
        }
        super.onDestroy();
    }

    /** 关闭定时器 */
    private void stopRecorders() {
        // The references are nulled, so a second call (back press followed by onDestroy) does
        // nothing.
        if (progressRecorder != null) {
            progressRecorder.stopTimer();
            progressRecorder = null;
        }
        if (historyRecorder != null) {
            historyRecorder.stopReporting();
            historyRecorder = null;
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, QuestionVideoActNew.class);
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1://初始化播放地址
                if (!isLocal) {
                    // History is enabled only for local files, and playback resumes at
                    // videoPosition.
                    videoPlayer.setDownloadVisible(false);
                }
                videoPlayer.setOrientationLocked(true).setHistoryEnabled(isLocal)
                        //参数 videoPath:视频地址, title:视频标题
                        .playUrlResume(videoPath, title, videoPosition);
                break;
            case 2://更新视频历史记录的定时任务
                // The position is sent in whole seconds, e.g. 65400 ms becomes "65". It is only
                // sent with a vid, a positive position and while playing.
                videoPosition = videoPlayer.getCurrentPosition();
                if (!TextUtils.isEmpty(vid) && videoPosition > 0 && isPlaying) {
                    historyRecorder.reportVideoPosition(vid, String.valueOf(videoPosition / 1000), model, title, courseId);
                }
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }

    }

    @Override
    public void onPlaybackStateChanged(ExoVideoView.PlaybackState state) {
        // Any state other than PLAYING, including buffering, counts as not playing and pauses both
        // reports.
        if (state == ExoVideoView.PlaybackState.PLAYING) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }
    }

    /**
     * 记录历史的任务
     */
    private TimerTask historyTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the timer thread and hands off to uiHandler, so the player position is read
            // on the handler's thread.
            uiHandler.obtainMessage(2).sendToTarget();
        }
    };

    /**
     * 视频播放时长的任务
     */
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            // Reports straight from the timer thread; watch time counts only while playing and
            // with a vid.
            if (!TextUtils.isEmpty(vid) && isPlaying) {//只有在播放的时候才计时
                progressRecorder.reportWatchVod(vid, model);
            }
        }
    };
}
