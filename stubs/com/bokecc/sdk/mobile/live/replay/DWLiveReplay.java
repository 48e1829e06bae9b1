// Stand-in for the CC live SDK's DWLiveReplay: the online replay client. It logs in to the replay service
// (ReplayRequest.host) through the in-tree DataEngine, then opens the replay's media in the player and hands the
// replay's chat to the listener once the content has loaded.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.engine.DataEngine;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();

    private DataEngine engine;
    private DWLiveReplayListener listener;
    private int lastPosition;

    public static DWLiveReplay getInstance() {
        return INSTANCE;
    }

    public void startLogin(final ReplayLoginInfo info, final DWLiveReplayLoginListener loginListener) {
        final DataEngine e = new DataEngine();
        engine = e;
        e.replayPrepare(null, info);
        e.doLogin(r -> {
            if (r.isSuccess) {
                loginListener.onLogin(new TemplateInfo(), new Marquee());
            } else {
                loginListener.onException(new DWLiveException(ErrorCode.NOT_LOGIN, r.msg));
            }
        });
    }

    public void setReplayParams(DWLiveReplayListener listener) {
        this.listener = listener;
    }

    /** Where the replay starts, in ms. */
    public void setLastPosition(int positionMs) {
        lastPosition = positionMs;
    }

    /** Opens the logged-in replay in the player: its media once found, its chat once its content has loaded. */
    public void start(final DWReplayPlayer player) {
        final DataEngine e = engine;
        if (e == null || player == null) {
            return;
        }
        player.setLastPosition(lastPosition);
        DataEngine.Callback<DataEngine.Response> callback = r -> {
            if (e != engine) {
                return;
            }
            if (r.type == DataEngine.EventType.DO_MEDIA) {
                if (r.isSuccess) {
                    player.open(e.fetchReplayMedia().getUrl());
                } else {
                    player.openFailed();
                }
            } else if (r.type == DataEngine.EventType.DO_META_DATA && listener != null) {
                listener.onChatMessage(e.fetchReplayChatMsgsForUser());
            } else if (!r.isSuccess && listener != null) {
                listener.onException(new DWLiveException(ErrorCode.NETWORK_ERROR, r.msg));
            }
        };
        e.doFetchMediaInfo(callback, null);
        e.configureContentData(callback, null);
    }

    /** Ends the replay: replies still on their way are dropped and the listener is let go. */
    public void stop() {
        engine = null;
        listener = null;
    }
}
