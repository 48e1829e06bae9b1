// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.models;

/** The room's settings. */
public class LPPartnerConfig {
    /** 1 turns animated slides off. */
    public int PPTAnimationDisable;
}
