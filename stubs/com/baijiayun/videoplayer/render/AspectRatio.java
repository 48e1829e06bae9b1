// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.videoplayer.render;

public enum AspectRatio {
    AspectRatio_FILL_PARENT, AspectRatio_MATCH_PARENT
}
