// Stand-in for the CC live SDK's DWLivePlayer: the live stream player.
package com.bokecc.sdk.mobile.live;

import android.content.Context;

import com.bokecc.sdk.mobile.live.player.DWBasePlayer;
import com.bokecc.sdk.mobile.live.player.PlayerEvent;

public class DWLivePlayer extends DWBasePlayer {
    public DWLivePlayer(Context context) {
    }

    public void setPlayerEventListener(PlayerEvent event) {
        playerEvent = event;
    }
}
