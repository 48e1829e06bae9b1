package listener;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;

import java.util.TreeSet;

/**
 * Events of an online CC replay, forwarded by player.ReplayPlayerManager.
 */
public interface ReplayPlayerListener {
    /**
     * A TreeSet, so the messages come sorted by ReplayChatMsg's own ordering.
     */
    void onReplayChatMessages(TreeSet<ReplayChatMsg> messages);

    /**
     * Raised by the CC replay SDK.
     */
    void onException(DWLiveException e);

    /** Ids of further records to play after this one; none by default. */
    String[] getExtraIds();
}
