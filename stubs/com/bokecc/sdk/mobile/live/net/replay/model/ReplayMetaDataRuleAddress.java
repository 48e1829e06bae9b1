// Stand-in for the CC live SDK's ReplayMetaDataRuleAddress.
package com.bokecc.sdk.mobile.live.net.replay.model;

public class ReplayMetaDataRuleAddress {
}
