// Stand-in for the CC live SDK's ReplayMetaDataRule.
package com.bokecc.sdk.mobile.live.net.replay.model;

public class ReplayMetaDataRule {
}
