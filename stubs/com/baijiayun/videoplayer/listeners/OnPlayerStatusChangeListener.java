// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer.listeners;

import com.baijiayun.videoplayer.player.PlayerStatus;

public interface OnPlayerStatusChangeListener {
    void onStatusChange(PlayerStatus playerStatus);
}
