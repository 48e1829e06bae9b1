// Stand-in for the CC live SDK's DWLiveReplay: the online replay client. The CC service is not reachable here; login
// succeeds locally, and no replay media can be fetched.
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.Exception.ErrorCode;
import com.bokecc.sdk.mobile.live.pojo.Marquee;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayLoginInfo;

public class DWLiveReplay {
    private static final DWLiveReplay INSTANCE = new DWLiveReplay();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ReplayLoginInfo loginInfo;
    private int lastPosition;

    public static DWLiveReplay getInstance() {
        return INSTANCE;
    }

    public void startLogin(final ReplayLoginInfo info, final DWLiveReplayLoginListener loginListener) {
        if (info.getRoomId() == null || info.getRecordId() == null) {
            mainHandler.post(() -> loginListener.onException(
                    new DWLiveException(ErrorCode.NOT_LOGIN, "room id and record id are required")));
            return;
        }
        loginInfo = info;
        mainHandler.post(() -> loginListener.onLogin(new TemplateInfo(), new Marquee()));
    }

    /** Where the replay starts, in ms. */
    public void setLastPosition(int positionMs) {
        lastPosition = positionMs;
    }

    /** Opens the logged-in replay in the player; no replay media is reachable here, so the player fails to open. */
    public void start(final DWReplayPlayer player) {
        if (loginInfo == null || player == null) {
            return;
        }
        player.setLastPosition(lastPosition);
        mainHandler.post(player::openFailed);
    }
}
