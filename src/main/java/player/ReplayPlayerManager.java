/*
 * A process-wide holder for one replay screen's objects. The screen sets the replay client,
 * player, slide view and listener. start then registers callbacks that forward chat and errors to
 * the listener set at that moment, and starts the client on the player. seekTo and release work on
 * the same stored player. release pauses and stops, then drops every reference, so each new screen
 * must set all of them again before calling start.
 */
package player;

import android.content.Context;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.TreeSet;

import listener.ReplayPlayerListener;

/**
 * 回放播放工具类，单例：ties the CC online replay client, its player and its slide view together
 * for the screen that plays one replay.
 */
public class ReplayPlayerManager {
    private static final ReplayPlayerManager instance = new ReplayPlayerManager();

    private DWLiveReplay liveReplay;
    private DWReplayPlayer replayPlayer;
    private DocView docView;
    private ReplayPlayerListener listener;

    private ReplayPlayerManager() {
    }

    public static ReplayPlayerManager getInstance() {
        return instance;
    }

    public void setLiveReplay(DWLiveReplay liveReplay) {
        this.liveReplay = liveReplay;
    }

    public void setReplayPlayer(DWReplayPlayer replayPlayer) {
        this.replayPlayer = replayPlayer;
    }

    public void setDocView(DocView docView) {
        this.docView = docView;
    }

    public void setReplayPlayerListener(ReplayPlayerListener listener) {
        this.listener = listener;
    }

    /** Opens the logged-in replay in the player set before; its chat and errors go to the listener. */
    public void start(Context context) {
        if (liveReplay != null) {
            // The listener is captured when start runs, so a later setReplayPlayerListener call,
            // or release, does not redirect the callbacks of this start.
            final ReplayPlayerListener target = listener;
            liveReplay.setReplayParams(new DWLiveReplayListener() {
                @Override
                public void onChatMessage(TreeSet<ReplayChatMsg> messages) {
                    if (target != null) {
                        target.onReplayChatMessages(messages);
                    }
                }

                @Override
                public void onException(DWLiveException e) {
                    if (target != null) {
                        target.onException(e);
                    }
                }
            });
            // The callbacks are registered before start, so early messages and errors are not
            // lost. Nothing happens when replayPlayer is null and liveReplay is also null.
            liveReplay.start(replayPlayer);
        }
    }

    /** Moves playback to positionMs and, when play is true, plays from there. */
    public void seekTo(long positionMs, boolean play) {
        if (replayPlayer == null) {
            return;
        }
        // The player takes an int position, so the long value is narrowed.
        replayPlayer.seekTo((int) positionMs);
        if (play) {
            replayPlayer.resume();
        }
    }

    /** Pauses the player and drops the screen's objects, so the singleton holds no old screen. */
    public void release() {
        if (replayPlayer != null) {
            // The player is paused before the client stops, and both are done before the
            // references are cleared.
            replayPlayer.pause();
        }
        if (liveReplay != null) {
            liveReplay.stop();
        }
        replayPlayer = null;
        docView = null;
        listener = null;
        liveReplay = null;
    }
}
