package callback;

import com.bokecc.sdk.mobile.live.DWLive;

/**
 * State of a CC live room, forwarded by livecontrol.LivePlayerManager from the room's listener.
 */
public interface LiveControllerListener {
    void onPlayStatusChanged(DWLive.PlayStatus playStatus);

    void onLiveStarted();

    void onLiveEnded(boolean ended);
}
