// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.download.DownloadModel;
import com.baijiayun.playback.bean.models.imodels.IMessageModel;
import com.baijiayun.playback.bean.models.imodels.IUserModel;
import com.baijiayun.playback.context.LPError;
import com.baijiayun.playback.mocklive.LPLaunchListener;
import com.baijiayun.playback.viewmodel.ChatVM;
import com.baijiayun.videoplayer.BJYVideoPlayer;
import com.baijiayun.videoplayer.IBJYVideoPlayer;

import java.util.ArrayList;

/** A playback of a past live class, online (room, session, token) or from a download. */
public class PBRoom {
    private static final int LAUNCH_STEPS = 4;

    private final long roomId;
    private final long sessionId;
    private final String token;
    private final DownloadModel localVideo;
    private final ChatVM chatVM = new ChatVM();
    private IBJYVideoPlayer player;
    private IUserModel currentUser;

    public PBRoom(long roomId, long sessionId, String token) {
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.token = token;
        this.localVideo = null;
    }

    public PBRoom(DownloadModel localVideo) {
        this.roomId = localVideo == null ? 0 : localVideo.roomId;
        this.sessionId = localVideo == null ? 0 : localVideo.sessionId;
        this.token = localVideo == null ? null : localVideo.videoToken;
        this.localVideo = localVideo;
    }

    public void bindPlayer(IBJYVideoPlayer player) {
        this.player = player;
    }

    /** Loads the playback into the bound player and tells the listener, on the main thread. */
    public void enterRoom(final LPLaunchListener listener) {
        final boolean local = localVideo != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (roomId <= 0 && !local) {
                listener.onLaunchError(new LPError(-1, "playback room id missing"));
                return;
            }
            for (int step = 1; step <= LAUNCH_STEPS; step++) {
                listener.onLaunchSteps(step, LAUNCH_STEPS);
            }
            if (player != null) {
                if (local) {
                    player.setupLocalVideoWithDownloadModel(localVideo);
                } else if (player instanceof BJYVideoPlayer) {
                    ((BJYVideoPlayer) player).setupPlaybackVideo(roomId, sessionId, token);
                }
            }
            currentUser = new Viewer();
            chatVM.setMessages(new ArrayList<IMessageModel>());
            listener.onLaunchSuccess(this);
        });
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    /** The viewer, from entering until quitting. */
    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public void quitRoom() {
        currentUser = null;
    }

    /** A playback viewer is anonymous to the room. */
    private static class Viewer implements IUserModel {
        @Override
        public String getUserId() {
            return "";
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public String getAvatar() {
            return "";
        }
    }
}
