// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPPartnerConfig;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.LPPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * One user's place in a live room. The rooms live in this process: everyone who entered the same room id
 * gets its chat, its presenters (teachers publish their video on entering) and its class start/end.
 */
public class LiveRoom {
    private static final int LAUNCH_STEPS = 4;
    /** The users in each room, by room id; touched on the main thread only. */
    private static final Map<Long, List<LiveRoom>> ROOMS = new HashMap<>();

    private final LPSignEnterRoomModel model;
    private final IUserModel currentUser;
    private final IMediaModel media;
    private final ChatVM chatVM = new ChatVM(this);
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM(this);
    private final LPPlayer player = new LPPlayer();
    private final LPPartnerConfig partnerConfig = new LPPartnerConfig();
    private final PublishSubject<ILoginConflictModel> loginConflict = PublishSubject.create();
    private final PublishSubject<Integer> classStart = PublishSubject.create();
    private final PublishSubject<Integer> classEnd = PublishSubject.create();
    private OnLiveRoomListener onLiveRoomListener;
    private boolean quit;

    /** Enters the room on the main thread and tells the listener. */
    public LiveRoom(LPSignEnterRoomModel model, final LPLaunchListener listener) {
        this.model = model;
        this.currentUser = new User(model);
        this.media = new IMediaModel() {
            @Override
            public IUserModel getUser() {
                return currentUser;
            }

            @Override
            public boolean isVideoOn() {
                return true;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> launch(listener));
    }

    private void launch(LPLaunchListener listener) {
        if (quit) {
            return;
        }
        if (model.roomId <= 0 || TextUtils.isEmpty(model.sign)) {
            listener.onLaunchError(new LPError(-1, "room id or signature missing"));
            return;
        }
        for (int step = 1; step <= LAUNCH_STEPS; step++) {
            listener.onLaunchSteps(step, LAUNCH_STEPS);
        }
        // The room is only the list of LiveRoom objects that entered the same id in this process,
        // so users in another process or on another device never see each other here, while the
        // real live SDK joins its users through a remote room service.
        List<LiveRoom> members = members();
        for (LiveRoom member : new ArrayList<>(members)) {
            if (TextUtils.equals(member.currentUser.getUserId(), currentUser.getUserId())) {
                member.quitRoom();
                member.loginConflict.onNext(new ILoginConflictModel() {
                });
            }
        }
        members.add(this);
        if (isPresenter()) {
            for (LiveRoom member : members) {
                if (member != this) {
                    member.speakQueueVM.mediaPublish.onNext(media);
                }
            }
        }
        listener.onLaunchSuccess(this);
    }

    List<LiveRoom> members() {
        List<LiveRoom> members = ROOMS.get(model.roomId);
        if (members == null) {
            members = new ArrayList<>();
            ROOMS.put(model.roomId, members);
        }
        return members;
    }

    boolean isPresenter() {
        return currentUser.getType() == LPConstants.LPUserType.Teacher;
    }

    IMediaModel getMedia() {
        return media;
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        this.onLiveRoomListener = listener;
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public Observable<ILoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    public Observable<Integer> getObservableOfClassStart() {
        return classStart;
    }

    public Observable<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    /** Starts the class for everyone in the room (the value carries nothing). */
    public void requestClassStart() {
        for (LiveRoom member : new ArrayList<>(members())) {
            member.classStart.onNext(0);
        }
    }

    public void requestClassEnd() {
        for (LiveRoom member : new ArrayList<>(members())) {
            member.classEnd.onNext(0);
        }
    }

    public void quitRoom() {
        quit = true;
        members().remove(this);
    }

    private static class User implements IUserModel {
        private final LPSignEnterRoomModel model;

        User(LPSignEnterRoomModel model) {
            this.model = model;
        }

        @Override
        public String getUserId() {
            return model.userNumber;
        }

        @Override
        public String getName() {
            return model.userName;
        }

        @Override
        public String getAvatar() {
            return model.userAvatar;
        }

        @Override
        public LPConstants.LPUserType getType() {
            return model.userType;
        }
    }
}
