// Stand-in for the CC live SDK's DWReplayPlayer: the replay player. It decodes nothing: it reads the duration of the
// media it opens (MediaMetadataRetriever) and then "plays" by advancing the position once a second, reporting the
// states a real player would.
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;

import java.util.HashMap;

public class DWReplayPlayer extends DWBasePlayer {
    private long duration;
    private long position;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.PLAYING) {
                return;
            }
            position = Math.min(position + 1000, duration);
            if (position >= duration) {
                setState(State.PLAYBACK_COMPLETED);
                if (playerEvent != null) {
                    playerEvent.onCompletion();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public DWReplayPlayer(Context context) {
    }

    public void setPlayerEvent(PlayerEvent event) {
        playerEvent = event;
    }

    /** Where playback starts once media is opened, in ms. */
    public void setLastPosition(int positionMs) {
        position = positionMs;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(int positionMs) {
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        if (playerEvent != null) {
            playerEvent.onSeekComplete();
        }
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    /** Whether media is open (prepared, playing, paused or finished). */
    public boolean isInPlaybackState() {
        return state == State.PREPARED || state == State.PLAYING || state == State.PAUSED
                || state == State.PLAYBACK_COMPLETED;
    }

    public void pause() {
        if (state == State.PLAYING) {
            handler.removeCallbacks(tick);
            setState(State.PAUSED);
        }
    }

    public void resume() {
        if (state == State.PAUSED || state == State.PREPARED) {
            setState(State.PLAYING);
            handler.postDelayed(tick, 1000);
        }
    }

    /** Reads the media's duration off the main thread, then reports prepared and plays from the last position. */
    void open(final String url) {
        setState(State.PREPARING);
        new Thread(() -> {
            long ms = -1;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(url, new HashMap<String, String>());
                ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                ms = -1;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // nothing was opened
                }
            }
            final long found = ms;
            handler.post(() -> {
                if (state != State.PREPARING) {
                    return;
                }
                if (found <= 0) {
                    openFailed();
                    return;
                }
                duration = found;
                position = Math.min(position, duration);
                setState(State.PREPARED);
                if (playerEvent != null) {
                    playerEvent.onPrepared();
                }
                resume();
            });
        }, "DWReplayPlayer-open").start();
    }

    /** The media could not be opened: the player goes to ERROR and reports a network error. */
    void openFailed() {
        setState(State.ERROR);
        if (playerEvent != null) {
            playerEvent.onError(MEDIA_ERROR_NET_ERROR,
                    new DWLiveException(ErrorCode.GET_PLAY_URL_FAILED, "replay media not reachable"));
        }
    }
}
