// Stand-in for the CC live SDK's DWReplayPlayer: the replay player. With no replay media reachable it has no duration; it
// keeps its position and play/pause state.
package com.bokecc.sdk.mobile.live.replay;

import android.content.Context;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;

public class DWReplayPlayer extends DWBasePlayer {
    private long duration;
    private long position;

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
            setState(State.PAUSED);
        }
    }

    public void resume() {
        if (state == State.PAUSED || state == State.PREPARED) {
            setState(State.PLAYING);
        }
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
