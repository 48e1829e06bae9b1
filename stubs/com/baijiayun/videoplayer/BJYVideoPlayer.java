// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
// It decodes nothing: it reads the duration of the file (MediaMetadataRetriever) and then "plays" by
// advancing the position once a second on the main looper, reporting the states and times a real player would.
package com.baijiayun.videoplayer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.baijiayun.BJYPlayerSDK;
import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.download.DownloadModel;
import com.baijiayun.videoplayer.listeners.OnPlayerStatusChangeListener;
import com.baijiayun.videoplayer.listeners.OnPlayingTimeChangeListener;
import com.baijiayun.videoplayer.player.PlayerStatus;
import com.baijiayun.videoplayer.widget.BJYPlayerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class BJYVideoPlayer implements IBJYVideoPlayer {
    /** Last positions (ms) by source, for break-point play. */
    private static final Map<String, Integer> BREAK_POINTS = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnPlayingTimeChangeListener> timeListeners = new ArrayList<>();
    private final List<OnPlayerStatusChangeListener> statusListeners = new ArrayList<>();
    private final boolean backgroundAudio;
    private final boolean breakPointPlay;
    private final VideoDefinition definition;
    private final Lifecycle lifecycle;
    private final LifecycleEventObserver lifecycleObserver;
    private boolean looping;
    private boolean resumeOnForeground;
    private BJYPlayerView playerView;
    private PlayerStatus status = PlayerStatus.STATE_IDLE;
    private String source;
    private int durationMs;
    private int positionMs;
    /** A seek made before the video is prepared: where playing starts. */
    private int startPositionMs = -1;
    /** Bumped for every new source and on release, so a late prepare result is dropped. */
    private int generation;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(positionMs + 1000, durationMs);
            reportTime();
            if (positionMs >= durationMs) {
                BREAK_POINTS.remove(source);
                setStatus(PlayerStatus.STATE_PLAYBACK_COMPLETED);
                if (looping && status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
                    rePlay();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    BJYVideoPlayer(VideoPlayerFactory.Builder builder) {
        looping = builder.looping;
        backgroundAudio = builder.backgroundAudio;
        breakPointPlay = builder.breakPointPlay;
        definition = builder.preferredDefinitions.isEmpty() ? null : builder.preferredDefinitions.get(0);
        lifecycle = builder.lifecycle;
        lifecycleObserver = (owner, event) -> {
            if (event == Lifecycle.Event.ON_PAUSE && !backgroundAudio && isPlaying()) {
                pause();
                resumeOnForeground = true;
            } else if (event == Lifecycle.Event.ON_RESUME && resumeOnForeground) {
                resumeOnForeground = false;
                play();
            }
        };
        if (lifecycle != null) {
            lifecycle.addObserver(lifecycleObserver);
        }
    }

    @Override
    public void addOnPlayingTimeChangeListener(OnPlayingTimeChangeListener listener) {
        timeListeners.add(listener);
    }

    @Override
    public void addOnPlayerStatusChangeListener(OnPlayerStatusChangeListener listener) {
        statusListeners.add(listener);
    }

    @Override
    public void bindPlayerView(BJYPlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void setupOnlineVideoWithId(long videoId, String token) {
        prepare(BJYPlayerSDK.serviceUrl("/vod/video/" + videoId, token, definition));
    }

    /** The video of a playback room: the media the video service's playback record names. */
    public void setupPlaybackVideo(final long roomId, final long sessionId, final String token) {
        prepare(() -> BJYPlayerSDK.playbackUrl(roomId, sessionId, token, definition));
    }

    @Override
    public void setupLocalVideoWithDownloadModel(DownloadModel model) {
        prepare(new File(model.targetFolder, model.targetName).getPath());
    }

    @Override
    public void supportLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void play() {
        switch (status) {
            case STATE_PLAYBACK_COMPLETED:
            case STATE_STOPPED:
                positionMs = 0;
                start();
                break;
            case STATE_PREPARED:
            case STATE_PAUSED:
                start();
                break;
            default:
                break;
        }
    }

    @Override
    public void pause() {
        if (status == PlayerStatus.STATE_STARTED || status == PlayerStatus.STATE_PREPARED) {
            handler.removeCallbacks(tick);
            rememberPosition();
            setStatus(PlayerStatus.STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        if (status == PlayerStatus.STATE_STARTED || status == PlayerStatus.STATE_PAUSED
                || status == PlayerStatus.STATE_PREPARED || status == PlayerStatus.STATE_PLAYBACK_COMPLETED) {
            handler.removeCallbacks(tick);
            rememberPosition();
            positionMs = 0;
            setStatus(PlayerStatus.STATE_STOPPED);
        }
    }

    @Override
    public void rePlay() {
        if (durationMs > 0) {
            handler.removeCallbacks(tick);
            positionMs = 0;
            start();
        }
    }

    @Override
    public void seek(int seconds) {
        int target = Math.max(0, seconds * 1000);
        if (durationMs <= 0) {
            startPositionMs = target;
            return;
        }
        positionMs = Math.min(target, durationMs);
        reportTime();
    }

    @Override
    public int getCurrentPosition() {
        return positionMs;
    }

    @Override
    public boolean isPlaying() {
        return status == PlayerStatus.STATE_STARTED;
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        rememberPosition();
        generation++;
        timeListeners.clear();
        statusListeners.clear();
        if (lifecycle != null) {
            lifecycle.removeObserver(lifecycleObserver);
        }
        playerView = null;
        status = PlayerStatus.STATE_IDLE;
    }

    private void prepare(final String newSource) {
        prepare(() -> newSource);
    }

    /** Finds the media and reads its duration off the main thread, then reports prepared and starts playing. */
    private void prepare(final Callable<String> media) {
        handler.removeCallbacks(tick);
        rememberPosition();
        final int myGeneration = ++generation;
        source = null;
        durationMs = 0;
        positionMs = 0;
        setStatus(PlayerStatus.STATE_INITIALIZED);
        new Thread(() -> {
            String found;
            try {
                found = media.call();
            } catch (Exception e) {
                found = null;
            }
            final String newSource = found;
            final int duration = newSource == null ? -1 : readDurationMs(newSource);
            handler.post(() -> {
                if (myGeneration != generation) {
                    return;
                }
                if (duration <= 0) {
                    setStatus(PlayerStatus.STATE_ERROR);
                    return;
                }
                source = newSource;
                durationMs = duration;
                Integer breakPoint = breakPointPlay ? BREAK_POINTS.get(newSource) : null;
                int start = startPositionMs >= 0 ? startPositionMs : breakPoint != null ? breakPoint : 0;
                positionMs = Math.min(start, durationMs);
                startPositionMs = -1;
                setStatus(PlayerStatus.STATE_PREPARED);
                // A listener may have paused or replaced the video on "prepared".
                if (myGeneration == generation && status == PlayerStatus.STATE_PREPARED) {
                    start();
                }
            });
        }, "BJYVideoPlayer-prepare").start();
    }

    private static int readDurationMs(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http")) {
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // nothing was opened
            }
        }
    }

    private void start() {
        setStatus(PlayerStatus.STATE_STARTED);
        reportTime();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    private void rememberPosition() {
        if (source != null && durationMs > 0 && positionMs < durationMs) {
            BREAK_POINTS.put(source, positionMs);
        }
    }

    private void setStatus(PlayerStatus newStatus) {
        status = newStatus;
        for (OnPlayerStatusChangeListener listener : new ArrayList<>(statusListeners)) {
            listener.onStatusChange(newStatus);
        }
    }

    private void reportTime() {
        for (OnPlayingTimeChangeListener listener : new ArrayList<>(timeListeners)) {
            listener.onPlayingTimeChange(positionMs / 1000, durationMs / 1000);
        }
    }
}
