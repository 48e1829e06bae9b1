// Stand-in for the CC live SDK's DWLive: the live room client. The CC live service is not reachable here; the stand-in
// logs in locally (the room as the login names it) and, once started, reports that the room has no
// stream yet. Callbacks run on the main thread.
package com.bokecc.sdk.mobile.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.LoginInfo;
import com.bokecc.sdk.mobile.live.pojo.PublishInfo;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.pojo.Viewer;
import com.bokecc.sdk.mobile.live.widget.DocView;

public class DWLive {
    public enum PlayStatus {
        PREPARING, PLAYING
    }

    public enum LiveAudio {
        VIDEO, AUDIO
    }

    private static final DWLive INSTANCE = new DWLive();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoginInfo loginInfo;
    private DWLiveListener listener;
    private DWLivePlayer player;
    private DocView docView;

    public static DWLive getInstance() {
        return INSTANCE;
    }

    public void startLogin(final LoginInfo info, final DWLiveLoginListener loginListener) {
        if (info.getRoomId() == null || info.getUserId() == null) {
            mainHandler.post(() -> loginListener.onException(
                    new DWLiveException(ErrorCode.NOT_LOGIN, "room id and user id are required")));
            return;
        }
        loginInfo = info;
        mainHandler.post(() -> loginListener.onLogin(new TemplateInfo(), new Viewer(), new RoomInfo(), new PublishInfo()));
    }

    public void setDWLivePlayer(DWLivePlayer player) {
        this.player = player;
    }

    public void setDWLivePlayDocView(DocView docView) {
        this.docView = docView;
    }

    /**
     * This stub keeps only the listener and drops the context, unlike the CC live SDK, which uses
     * the context for the room it plays.
     */
    public void setDWLivePlayParams(DWLiveListener listener, Context context) {
        this.listener = listener;
    }

    /** Without a reachable stream the room reports that it is still preparing. */
    public void start() {
        final DWLiveListener target = listener;
        if (target == null) {
            return;
        }
        if (loginInfo == null) {
            mainHandler.post(() -> target.onException(new DWLiveException(ErrorCode.NOT_LOGIN, "not logged in")));
            return;
        }
        mainHandler.post(() -> {
            target.onInitFinished();
            target.onLiveStatus(PlayStatus.PREPARING);
        });
    }

    public void stop() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stop();
        listener = null;
        player = null;
        docView = null;
        loginInfo = null;
    }
}
