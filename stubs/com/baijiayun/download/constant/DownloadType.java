// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.download.constant;

public enum DownloadType {
    Video, Playback
}
