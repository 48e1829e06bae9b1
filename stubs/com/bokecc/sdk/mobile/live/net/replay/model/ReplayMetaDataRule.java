// Stand-in for the CC live SDK's ReplayMetaDataRule: where each kind of a replay's content (chat, pages,
// draws ...) can be read, by kind.
package com.bokecc.sdk.mobile.live.net.replay.model;

import java.util.HashMap;
import java.util.Map;

public class ReplayMetaDataRule {
    private Map<String, String> addresses = new HashMap<>();

    /** The address of one kind of content, or null when the replay has none. */
    public String getAddress(String kind) {
        return addresses.get(kind);
    }
}
