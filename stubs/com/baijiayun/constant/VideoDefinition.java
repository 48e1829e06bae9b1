// Stand-in for the BaijiaYun video player SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.constant;

/** Video definitions from lowest to highest. */
public enum VideoDefinition {
    SD, HD, SHD, _720P, _1080P
}
