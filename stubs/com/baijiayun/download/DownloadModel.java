// Stand-in for the BaijiaYun download SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.download;

import com.baijiayun.download.constant.DownloadType;

/** What is downloaded and where it goes; kept as JSON by the manager and passed between screens. */
public class DownloadModel {
    public DownloadType type;
    public String title;
    public long videoId;
    public long roomId;
    public long sessionId;
    public String videoToken;
    public String extraInfo;
    public String url;
    public String targetFolder;
    public String targetName;
    public long totalLength;
    public long downloadLength;
}
