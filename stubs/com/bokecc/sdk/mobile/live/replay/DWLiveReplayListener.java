// Stand-in for the CC live SDK's DWLiveReplayListener: the events of an online replay.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

public interface DWLiveReplayListener {
    /** All the chat of the replay, once its content has loaded. */
    void onChatMessage(TreeSet<ReplayChatMsg> messages);

    void onException(DWLiveException e);
}
