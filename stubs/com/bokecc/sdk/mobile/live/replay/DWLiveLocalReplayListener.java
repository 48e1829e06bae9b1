// Stand-in for the CC live SDK's DWLiveLocalReplayListener: the events of a replay played from downloaded files.
package com.bokecc.sdk.mobile.live.replay;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;

import java.util.ArrayList;
import java.util.TreeSet;

public interface DWLiveLocalReplayListener {
    void onException(DWLiveException e);

    void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo);

    void onPageInfoList(ArrayList<ReplayPageInfo> list);

    void onPageChange(String timeStamp, String pageName, int step, int total);

    void onQuestionAnswer(TreeSet<ReplayQAMsg> troopMsgs);

    void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> broadcastMsgs);

    void onInitFinished();

    void onChatMessage(TreeSet<ReplayChatMsg> tmp);
}
