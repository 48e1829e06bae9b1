// Stand-in for the CC live SDK's ReplayLoginRequest: logs a viewer in to one replay (room and record).
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayLoginResponse;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

public class ReplayLoginRequest extends ReplayRequest<ReplayLoginResponse> {
    public ReplayLoginRequest(ReplayLoginInfo info, RequestListener<ReplayLoginResponse> listener) {
        super("/cc/replay/login" + query("roomid", info.getRoomId(), "userid", info.getUserId(),
                "recordid", info.getRecordId(), "viewername", info.getViewerName(),
                "viewertoken", info.getViewerToken()), ReplayLoginResponse.class, listener);
    }
}
