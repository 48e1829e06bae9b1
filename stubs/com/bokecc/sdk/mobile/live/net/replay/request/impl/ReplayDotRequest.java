// Stand-in for the CC live SDK's ReplayDotRequest: asks for the marked points of a replay.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayDotInfo;

public class ReplayDotRequest extends ReplayRequest<ReplayDotInfo> {
    public ReplayDotRequest(String roomId, String userId, String recordId, RequestListener<ReplayDotInfo> listener) {
        super("/cc/replay/dot" + query("roomid", roomId, "userid", userId, "recordid", recordId),
                ReplayDotInfo.class, listener);
    }
}
