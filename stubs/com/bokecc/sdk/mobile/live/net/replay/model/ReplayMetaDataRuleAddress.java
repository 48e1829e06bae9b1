// Stand-in for the CC live SDK's ReplayMetaDataRuleAddress: where a replay's content rule can be read.
package com.bokecc.sdk.mobile.live.net.replay.model;

public class ReplayMetaDataRuleAddress {
    private String address;

    public String getAddress() {
        return address;
    }
}
