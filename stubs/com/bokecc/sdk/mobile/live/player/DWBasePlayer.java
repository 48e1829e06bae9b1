// Stand-in for the CC live SDK's DWBasePlayer: a player's state, surface and event listener. The CC media servers cannot be
// reached here, so no stream is ever opened: the player stays idle until told to play or pause.
package com.bokecc.sdk.mobile.live.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class DWBasePlayer {
    public static final int MEDIA_ERROR_NET_ERROR = -10000;
    public static final int MEDIA_ERROR_TIMEOUT = -110;

    public enum State {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED, ERROR
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected PlayerEvent playerEvent;
    protected Surface surface;
    protected State state = State.IDLE;

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Moves to a new state and reports it on the main thread. */
    protected void setState(final State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        mainHandler.post(() -> {
            if (playerEvent != null) {
                playerEvent.onPlayStateChange(newState);
            }
        });
    }
}
