// Stand-in for the BaijiaYun live SDK (not served; needs native code and a remote service): only what this app calls.
package com.baijiayun.livecore.context;

import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/** The chat of a live room: a message sent reaches everyone in the room, the sender too. */
public class ChatVM {
    private final LiveRoom room;
    private final PublishSubject<IMessageModel> receiveMessage = PublishSubject.create();

    ChatVM(LiveRoom room) {
        this.room = room;
    }

    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return receiveMessage;
    }

    /** Only a user who is in the room can send. */
    public void sendMessage(final String content) {
        if (!room.members().contains(room)) {
            return;
        }
        final IUserModel from = room.getCurrentUser();
        IMessageModel message = new IMessageModel() {
            @Override
            public IUserModel getFrom() {
                return from;
            }

            @Override
            public String getContent() {
                return content;
            }
        };
        for (LiveRoom member : new ArrayList<>(room.members())) {
            member.getChatVM().receiveMessage.onNext(message);
        }
    }
}
