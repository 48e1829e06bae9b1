// Stand-in for the CC live SDK's ReplayUrlInfo: where a replay's media is.
package com.bokecc.sdk.mobile.live.replay.pojo;

public class ReplayUrlInfo {
    private String url;

    public String getUrl() {
        return url;
    }
}
