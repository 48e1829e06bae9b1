// Stand-in for the CC live SDK's DWLiveLocalReplay: plays a replay from downloaded files. The media decoder is native and
// absent here: starting reports the room and the end of initialisation, with no chat or slides.
package com.bokecc.sdk.mobile.live.replay;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.widget.DocView;

public class DWLiveLocalReplay {
    private static final DWLiveLocalReplay INSTANCE = new DWLiveLocalReplay();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DWLiveLocalReplayListener listener;
    private DWReplayPlayer player;
    private DocView docView;
    private String replayDir;

    public static DWLiveLocalReplay getInstance() {
        return INSTANCE;
    }

    public void setReplayParams(DWLiveLocalReplayListener listener, DWReplayPlayer player, DocView docView,
                                String replayDir) {
        this.listener = listener;
        this.player = player;
        this.docView = docView;
        this.replayDir = replayDir;
    }

    public void start() {
        final DWLiveLocalReplayListener target = listener;
        if (target == null) {
            return;
        }
        mainHandler.post(() -> {
            target.onInfo(new TemplateInfo(), new RoomInfo());
            target.onInitFinished();
        });
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /** Starts again from the given position (ms). */
    public void retryReplay(long positionMs) {
        if (player != null) {
            player.setLastPosition((int) positionMs);
        }
        start();
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        player = null;
        docView = null;
    }
}
