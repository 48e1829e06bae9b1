/*
 * Plays a Baijiayun on-demand video in full screen with a custom media controller, either from a
 * local download matched by its token or online by video id and token. onCreate reads the intent
 * extras, shows a dialog and stops when the video id is empty, and otherwise builds the player.
 * For local playback it also loads a saved watch history from encrypted preferences. Player
 * listeners mirror the playing time into the controller, save the position to the history while
 * playing locally, seek to the saved position once prepared, and rebuild the player after playback
 * completes. A back press stores the final position unless the controls are locked.
 */
package com.prisavan.baijiayun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadManager;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.IBJYVideoPlayer;
import com.baijiayun.videoplayer.VideoPlayerFactory;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.render.AspectRatio;
import com.baijiayun.videoplayer.widget.BJYPlayerView;
import com.prisavan.activities.BaseActivity;
import com.prisavan.baijiayun.view.BJYVideoDowloadMediaController;
import com.prisavan.bean.VideoHistory;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.StudyRecordTimer;
import com.prisavan.view.ButtonDialog;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.TimerTask;

public class BaiJiaYunOfflineVodPlayAct extends BaseActivity implements BJYVideoDowloadMediaController.OnLockChangeListener {
    private BJYVideoDowloadMediaController mediaController;
    private BJYPlayerView playerView;
    private IBJYVideoPlayer player;
    private StudyRecordTimer studyRecordTimer;
    private String vodId;
    private String videoTitle;
    private String videoToken;
    private boolean isLocal; //是否是本地缓存播放
    private CipherSharedPreferences historyPrefs;
    private VideoHistory history;
    /**
     * Holds the last position reported by the player, in milliseconds; -1 marks a finished video.
     */
    private long playPosition = 0;
    private boolean fromRecording;
    /**
     * Set when playback ends so that a back press saves -1 even if the time listener wrote a later
     * position.
     */
    private boolean playbackCompleted = false;
    /**
     * While this is true, back presses are ignored; the media controller updates it through
     * onLockChanged.
     */
    private boolean controlsLocked = false;
    private String recordVid;
    private String recordToken;

    private void addPlayerListeners() {
        player.addOnPlayingTimeChangeListener(new OnPlayingTimeChangeListener() {
            @Override
            public void onPlayingTimeChange(int time, int duration) {
                // The player reports seconds. playPosition, the controller's seek position and its
                // duration are kept in milliseconds, while the seek bar and labels stay in
                // seconds. At 75 of 600 seconds, playPosition becomes 75000 and the labels read
                // 00:01:15 and 00:10:00.
                playPosition = mediaController.seekPosition = time * 1000;
                mediaController.duration = duration * 1000;
                mediaController.seekBar.setMax(duration);
                mediaController.seekBar.setProgress(time);
                mediaController.currentTimeText.setText(formatTime(time));
                mediaController.totalTimeText.setText(formatTime(duration));

                // Local playback writes the history on every time tick, keyed by video id, so an
                // abrupt exit still leaves a recent position.
                if (isLocal) {
                    history.setProgress(playPosition);
                    CipherSharedPreferences.CipherEditor editor = historyPrefs.edit();
                    editor.putString(vodId, history.toJson());
                    editor.apply();
                }
            }
        });
        //  ---------------------
        //  |当前播放状态
        //  ---------------------
        player.addOnPlayerStatusChangeListener(status -> {
            switch (status) {
                case STATE_PAUSED:
                    mediaController.playPauseButton.setImageResource(R.mipmap.zhanshi_icon_play);
                    break;
                case STATE_STARTED:
                    mediaController.playPauseButton.setImageResource(R.drawable.zhanshi_icon_pause);
                    break;
                case STATE_PREPARED:
                    // The saved position is in milliseconds and seek takes seconds, hence the
                    // division; a saved 90500 seeks to 90. A finished video saved as -1 starts
                    // again from 0, and online playback seeks nowhere.
                    if (isLocal) {
                        if (history.getProgress() > 0) {
                            player.seek((int) history.getProgress() / 1000);
                        } else {
                            player.seek(0);
                        }
                    }
                    break;
                case STATE_PLAYBACK_COMPLETED:
                    if (isLocal) {
                        // The history is marked finished with -1 and the player is rebuilt;
                        // restartPlayback clears playbackCompleted again right after initPlayer
                        // returns.
                        history.setProgress(-1);
                    }
                    playPosition = -1;
                    playbackCompleted = true;
                    restartPlayback();

                    break;
            }
        });
    }

    public BaiJiaYunOfflineVodPlayAct() {
        // The study record task is created here but never scheduled.
        new TimerTask() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(recordVid)) {
                    return;
                }
                studyRecordTimer.reportWatchVod(recordVid, recordToken);
            }
        };
    }

    /**
     * Reads the history JSON stored under the video id. An empty or missing entry makes Gson
     * return null, and a fresh VideoHistory is used instead. The title is always overwritten with
     * the current intent title.
     */
    private void loadVideoHistory() {
        historyPrefs = VideoHistory.getSharedPreferences(activityContext, true);
        history = null;
        if (historyPrefs != null) {
            Gson gson = new Gson();
            String json = historyPrefs.getString(vodId, "");
            history = gson.fromJson(json, VideoHistory.class);
        }
        if (history != null) {
            history.setTitle(videoTitle);
        } else {
            history = new VideoHistory();
            history.setTitle(videoTitle);
        }
    }

    /**
     * Builds a new player on each call, with the listed definitions in order of preference, binds
     * it to the view and picks the source. For local playback it scans all download tasks for one
     * whose download info has the same token, and sets no source if none matches. The controller
     * and the listeners are then attached to the new player.
     */
    private void initPlayer() {
        playerView.setAspectRatio(AspectRatio.AspectRatio_MATCH_PARENT);
        player = new VideoPlayerFactory.Builder()
                .setSupportLooping(false)
                .setSupportBackgroundAudio(false)
                .setSupportBreakPointPlay(true)
                .setPreferredDefinitions(new ArrayList<VideoDefinition>() {{
                    add(VideoDefinition._1080P);
                    add(VideoDefinition._720P);
                    add(VideoDefinition.SHD);
                    add(VideoDefinition.HD);
                    add(VideoDefinition.SD);
                }})
                .setLifecycle(getLifecycle())//设置Activity对应的生命周期，以监听 onResume，onPause，onStop
                .setContext(this)
                .build();
        player.bindPlayerView(playerView);
        if (isLocal) {
            DownloadManager downloadManager = DownloadManager.getInstance(activityContext);
            DownloadModel model = null;
            for (int i = 0; i < downloadManager.getAllTasks().size(); i++) {
                if (videoToken != null)
                    if (videoToken.equals(downloadManager.getAllTasks().get(i).getVideoDownloadInfo().videoToken)) {
                        model = downloadManager.getAllTasks().get(i).getVideoDownloadInfo();
                        break;
                    }
            }
            if (model != null) {
                player.setupLocalVideoWithDownloadModel(model);
            }
        } else {
            // Online playback needs a numeric video id, because Long.parseLong throws
            // NumberFormatException for anything else.
            player.setupOnlineVideoWithId(Long.parseLong(vodId), videoToken);//接口鉴权
        }
        playerView.setRenderType(0);
        mediaController.setTitle(videoTitle);
        mediaController.setPlayer(player);
        mediaController.setLocal(isLocal);
        mediaController.setOnLockChangeListener(this);
        mediaController.setParentLayout(findViewById(R.id.id_rl));
        mediaController.setFullscreen(true);
        addPlayerListeners();
        player.supportLooping(false);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Releases the current player and builds a new one from the same intent data.
     */
    private void restartPlayback() {
        releasePlayer();
        initPlayer();
        playbackCompleted = false;
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Formats whole seconds as HH:MM:SS, so 3725 gives 01:02:05. Hours are not wrapped, so 360000
     * seconds prints 100:00:00.
     */
    private String formatTime(int time) {
        return String.format("%02d", time / 3600) + ":"
                + String.format("%02d", (time % 3600) / 60) + ":"
                + String.format("%02d", (time % 60));
    }

    @Override
    public void onBackPressed() {
        if (controlsLocked) {
            return;
        }
        // historyPrefs and history are set only by loadVideoHistory, so online playback skips this
        // save. A finished video is saved as -1 before the player stops.
        if (historyPrefs != null && history != null) {
            if (playbackCompleted) {
                playPosition = -1;
            }
            history.setProgress(playPosition);
            CipherSharedPreferences.CipherEditor editor = historyPrefs.edit();
            editor.putString(vodId, history.toJson());
            editor.apply();
        }
        stopPlayer();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
        setContentView(R.layout.actvity_baijiayun_offline_vod);

        vodId = getIntent().getStringExtra("vid");
        videoTitle = getIntent().getStringExtra("title");
        videoToken = getIntent().getStringExtra("token");
        isLocal = getIntent().getBooleanExtra("BJYlocal", false);
        fromRecording = getIntent().getBooleanExtra("fromVideoRecordingAct", false);
        // The early return leaves playerView, mediaController and player unset; onPause, onResume
        // and onDestroy check player for null before using it.
        if (TextUtils.isEmpty(vodId)) {
            showConfirmDialog("播放地址为空", new ButtonDialog.ButtonClickCallback() {
                @Override
                public void onClick(int position, View view) {
                    finish();
                }

            });
            return;
        }
        playerView = findViewById(R.id.activity_new_video_fl);
        mediaController = findViewById(R.id.videocontroller);
        playerView.setBackgroundResource(R.mipmap.defualt_video_cover_image);
        initPlayer();
        if (isLocal) {
            loadVideoHistory();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages on the shared UI handler are dropped so none of them run after the
        // activity is gone.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (player != null) {
            releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.rePlay();
        }
    }

    @Override
    public void onLockChanged(boolean isLocked) {
        controlsLocked = isLocked;
    }
}
