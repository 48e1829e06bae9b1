// Stand-in for the CC live SDK's ReplayMediaRequest: asks where a logged-in replay's media is.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayUrlInfo;

public class ReplayMediaRequest extends ReplayRequest<ReplayUrlInfo> {
    public ReplayMediaRequest(String userId, String liveToken, String recordId, String roomId,
                              RequestListener<ReplayUrlInfo> listener) {
        super("/cc/replay/media" + query("userid", userId, "livetoken", liveToken, "recordid", recordId,
                "roomid", roomId), ReplayUrlInfo.class, listener);
    }
}
