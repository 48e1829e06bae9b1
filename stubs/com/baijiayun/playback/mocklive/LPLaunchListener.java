// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback.mocklive;

import com.baijiayun.playback.PBRoom;
import com.baijiayun.playback.context.LPError;

/** Called on the main thread. */
public interface LPLaunchListener {
    void onLaunchSteps(int step, int totalSteps);

    void onLaunchError(LPError error);

    void onLaunchSuccess(PBRoom room);
}
