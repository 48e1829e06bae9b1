// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.imodels.IMediaModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** Who publishes audio/video in the room: its presenters (teachers). */
public class SpeakQueueVM {
    private final LiveRoom room;
    private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();
    final PublishSubject<IMediaModel> mediaPublish = PublishSubject.create();

    SpeakQueueVM(LiveRoom room) {
        this.room = room;
    }

    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    /** A presenter who enters after this user. */
    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublish;
    }

    /** Answers on getObservableOfActiveUsers with the presenters now in the room. */
    public void requestActiveUsers() {
        List<IMediaModel> active = new ArrayList<>();
        for (LiveRoom member : room.members()) {
            if (member.isPresenter()) {
                active.add(member.getMedia());
            }
        }
        activeUsers.onNext(active);
    }
}
