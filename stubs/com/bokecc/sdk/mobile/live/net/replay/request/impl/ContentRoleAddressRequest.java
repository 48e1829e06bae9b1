// Stand-in for the CC live SDK's ContentRoleAddressRequest: asks where a replay's content rule is.
package com.bokecc.sdk.mobile.live.net.replay.request.impl;

import com.bokecc.sdk.mobile.live.net.replay.callback.RequestListener;
import com.bokecc.sdk.mobile.live.net.replay.model.ReplayMetaDataRuleAddress;

public class ContentRoleAddressRequest extends ReplayRequest<ReplayMetaDataRuleAddress> {
    public ContentRoleAddressRequest(String roomId, String recordId, RequestListener<ReplayMetaDataRuleAddress> listener) {
        super("/cc/replay/address" + query("roomid", roomId, "recordid", recordId),
                ReplayMetaDataRuleAddress.class, listener);
    }
}
