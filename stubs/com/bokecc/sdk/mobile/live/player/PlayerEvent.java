// Stand-in for the CC live SDK's PlayerEvent: player events; override the ones you need.
package com.bokecc.sdk.mobile.live.player;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;

public abstract class PlayerEvent {
    public void onPrepared() {
    }

    public void onBufferUpdate(int percent) {
    }

    public void onBufferSpeed(float speed) {
    }

    public void onSeekComplete() {
    }

    public void onCompletion() {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onError(int what, DWLiveException e) {
    }

    public void onPlayStateChange(DWBasePlayer.State playState) {
    }
}
