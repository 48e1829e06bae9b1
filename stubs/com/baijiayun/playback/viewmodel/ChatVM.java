// Stand-in for the BaijiaYun playback SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.playback.viewmodel;

import com.baijiayun.playback.bean.models.imodels.IMessageModel;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The chat of a playback. The stand-in's video service records no chat, so the list stays as the
 * room loaded it (empty); observers get the list whenever the room (re)loads it.
 */
public class ChatVM {
    private final List<IMessageModel> messages = new ArrayList<>();
    private final BehaviorSubject<List<IMessageModel>> dataChange = BehaviorSubject.create();

    public Observable<List<IMessageModel>> getObservableOfNotifyDataChange() {
        return dataChange;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public IMessageModel getMessage(int position) {
        return messages.get(position);
    }

    /** Replaces the messages and tells the observers. */
    public void setMessages(List<IMessageModel> loaded) {
        messages.clear();
        messages.addAll(loaded);
        dataChange.onNext(new ArrayList<>(messages));
    }
}
