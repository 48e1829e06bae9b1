package callback;

import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * Chat messages of a local (downloaded) CC replay, forwarded by livecontrol.LocalReplayManager.
 */
public interface ReplayChatListener {
    /**
     * Messages arrive in the TreeSet's own order.
     */
    void onChatMessage(TreeSet<ReplayChatMsg> messages);
}
