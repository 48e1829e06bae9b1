/*
 * Wraps the DWLiveLocalReplay singleton for offline replay behind a lazily created singleton.
 * Setters store the replay id, player and document view. replay() then passes them, together with
 * the SDK listener, to setReplayParams, so the setters must run before replay(). start, pause and
 * retryReplay forward to the SDK, and of the SDK callbacks only chat batches reach the external
 * ReplayChatListener. destroy() tears down the SDK instance and clears the singleton, so the next
 * getInstance() returns a new manager with empty fields.
 */
package livecontrol;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.RoomInfo;
import com.bokecc.sdk.mobile.live.pojo.TemplateInfo;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplay;
import com.bokecc.sdk.mobile.live.replay.DWLiveLocalReplayListener;
import com.bokecc.sdk.mobile.live.replay.DWReplayPlayer;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayBroadCastMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayChatMsg;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayPageInfo;
import com.bokecc.sdk.mobile.live.replay.pojo.ReplayQAMsg;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.TreeSet;

import callback.ReplayChatListener;

/**
 * 本地回放播放器的封装，单例。
 */

public class LocalReplayManager {
    /**
     * These three fields are read only by replay(), so values set afterwards reach the SDK only if
     * replay() is called again.
     */
    private String replayId;
    private DWReplayPlayer replayPlayer;
    private DocView docView;
    //回放聊天回调
    private ReplayChatListener replayChatListener;
    //设置回放聊天回调
    public void setReplayChatListener(ReplayChatListener replayChatListener) {
        this.replayChatListener = replayChatListener;
    }
    //本地回放SDK的回调，该参数在设置回放参数时传入。
    private final DWLiveLocalReplayListener replayListener = new DWLiveLocalReplayListener() {
        @Override
        public void onException(DWLiveException e) {

        }

        @Override
        public void onInfo(TemplateInfo templateInfo, RoomInfo roomInfo) {

        }

        @Override
        public void onPageInfoList(ArrayList<ReplayPageInfo> list) {

        }

        @Override
        public void onPageChange(String timeStamp, String pageName, int step, int total) {

        }

        @Override
        public void onQuestionAnswer(TreeSet<ReplayQAMsg> troopMsgs) {

        }

        @Override
        public void onBroadCastMessage(ArrayList<ReplayBroadCastMsg> broadcastMsgs) {

        }

        @Override
        public void onInitFinished() {

        }

        @Override
        public void onChatMessage(TreeSet<ReplayChatMsg> tmp) {
            // With no chat listener set, chat batches are dropped; otherwise the SDK's TreeSet is
            // passed on as received.
            if (replayChatListener != null) {
                replayChatListener.onChatMessage(tmp);
            }
        }
    };
    //单例
    private static LocalReplayManager instance = null;

    private LocalReplayManager() {

    }

    public static LocalReplayManager getInstance() {
        // Double-checked locking: the outer check avoids the lock once the instance exists, and
        // the inner check stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (LocalReplayManager.class) {
                if (instance == null) {
                    instance =  new LocalReplayManager();
                }
            }
        }
        return instance;
    }


    //开始播放
    public void start() {
        DWLiveLocalReplay instance = DWLiveLocalReplay.getInstance();
        if (instance != null) {
            instance.start();
        }
    }

    //设置播放器
    public void setReplayPlayer(DWReplayPlayer replayPlayer) {
        this.replayPlayer = replayPlayer;
    }

    //设置回放id
    public void setReplayId(String replayId) {
        this.replayId = replayId;
    }

    //销毁本地回放实例并释放单例
    public void destroy() {
        DWLiveLocalReplay instance = DWLiveLocalReplay.getInstance();
        if (instance != null) {
            instance.onDestroy();
        }
        // Clearing the static field means the next getInstance() builds a new manager, whose
        // replay id, player, doc view and chat listener must all be set again.
        LocalReplayManager.instance = null;
    }

    public void retryReplay(long time) {
        DWLiveLocalReplay instance = DWLiveLocalReplay.getInstance();
        if (instance != null) {
            // The time value is forwarded to the SDK unchanged.
            instance.retryReplay(time);
        }
    }

    /**
     * 设置回放参数：回调、播放器、文档视图和回放id
     */
    public void replay(){
        DWLiveLocalReplay instance = DWLiveLocalReplay.getInstance();
        if (instance != null) {
            // Sends whatever the setters stored, including null for any field that was never set.
            instance.setReplayParams(replayListener, replayPlayer, docView, replayId);
        }
    }

    /**
     * 该方法用于设置文档内容显示view
     * @param docView 文档显示View
     */
    public void setDocView(DocView docView) {
        this.docView = docView;
    }

    /**
     * 暂停回放
     */
    public void pause() {
        DWLiveLocalReplay instance = DWLiveLocalReplay.getInstance();
        if (instance != null) {
            instance.pause();
        }
    }
}
