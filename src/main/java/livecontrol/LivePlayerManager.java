/*
 * Wraps the DWLive singleton for live playback behind an eagerly created singleton of its own.
 * Callers hand in a player and a document view, which are stored and forwarded to DWLive at once.
 * start(context) then registers the inner SDK listener and starts the session. Of that listener's
 * callbacks, only play status, stream start and stream end are relayed to the external
 * LiveControllerListener, when one is set. destroy() drops the external listener, view and player
 * references and calls DWLive's onDestroy. Every SDK call first fetches DWLive.getInstance() and
 * skips the work when it returns null.
 */
package livecontrol;

import android.content.Context;

import com.bokecc.sdk.mobile.live.DWLive;
import com.bokecc.sdk.mobile.live.DWLiveListener;
import com.bokecc.sdk.mobile.live.DWLivePlayer;
import com.bokecc.sdk.mobile.live.Exception.DWLiveException;
import com.bokecc.sdk.mobile.live.pojo.Answer;
import com.bokecc.sdk.mobile.live.pojo.BanChatBroadcast;
import com.bokecc.sdk.mobile.live.pojo.BroadCastAction;
import com.bokecc.sdk.mobile.live.pojo.BroadCastMsg;
import com.bokecc.sdk.mobile.live.pojo.ChatMessage;
import com.bokecc.sdk.mobile.live.pojo.LiveLineInfo;
import com.bokecc.sdk.mobile.live.pojo.LiveQualityInfo;
import com.bokecc.sdk.mobile.live.pojo.LotteryAction;
import com.bokecc.sdk.mobile.live.pojo.PracticeInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeRankInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.PracticeSubmitResultInfo;
import com.bokecc.sdk.mobile.live.pojo.PrivateChatInfo;
import com.bokecc.sdk.mobile.live.pojo.Question;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireInfo;
import com.bokecc.sdk.mobile.live.pojo.QuestionnaireStatisInfo;
import com.bokecc.sdk.mobile.live.pojo.SettingInfo;
import com.bokecc.sdk.mobile.live.pojo.TeacherInfo;
import com.bokecc.sdk.mobile.live.pojo.UserRedminAction;
import com.bokecc.sdk.mobile.live.widget.DocView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import callback.LiveControllerListener;

/**
 * 直播播放工具类
 * 单例模式
 */

public class LivePlayerManager {
    //外部监听，回调DWLive状态
    private LiveControllerListener stateListener;
    //直播SDK监听
    private final DWLiveListener liveListener = new DWLiveListener() {
        @Override
        public void onLiveStatus(DWLive.PlayStatus playStatus) {
            // stateListener is null before setStateListener and after destroy(), so each relayed
            // callback checks it and otherwise drops the event.
            if (stateListener != null) {
                stateListener.onPlayStatusChanged(playStatus);
            }
        }

        // The SDK delivers quality and line lists here, but they are neither stored nor relayed;
        // from here down only the three callbacks that touch stateListener produce any effect
        // outside the SDK.
        @Override
        public void onHDReceivedVideoQuality(List<LiveQualityInfo> multiQualities, LiveQualityInfo localCurrentQuality) {

        }

        @Override
        public void onHDReceivedVideoAudioLines(List<LiveLineInfo> multiLines, int localCurrentLine) {

        }

        @Override
        public void HDUserRemindWithAction(UserRedminAction action) {

        }

        @Override
        public void onHDAudioMode(DWLive.LiveAudio liveAudioStatus) {

        }

        @Override
        public void HDBanChatBroadcastWithData(BanChatBroadcast banChatBroadcast) {

        }

        @Override
        public void onHistoryChatMessage(ArrayList<ChatMessage> historyChatMessages) {

        }

        @Override
        public void onPublicChatMessage(ChatMessage publicChatMessage) {

        }

        @Override
        public void onPrivateChat(PrivateChatInfo privateChatInfo) {

        }

        @Override
        public void onPrivateChatSelf(PrivateChatInfo privateChatInfo) {

        }

        @Override
        public void onChatMessageStatus(String s) {

        }

        @Override
        public void onSilenceUserChatMessage(ChatMessage systemChatMessage) {

        }

        @Override
        public void onBroadcastMsg(BroadCastMsg broadCastMsg) {

        }

        @Override
        public void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> broadCastMsg) {

        }

        @Override
        public void onBroadcastMsgAction(BroadCastAction action) {

        }

        @Override
        public void onQuestion(Question question) {

        }

        @Override
        public void onHistoryQuestionAnswer(List<Question> questions, List<Answer> answers) {

        }

        @Override
        public void onAnswer(Answer answer) {

        }

        @Override
        public void onLottery(LotteryAction lotteryAction) {

        }

        @Override
        public void onLotteryResult(boolean win, String prizeName, String rank, String hint) {

        }

        @Override
        public void onStartLottery(String publisher) {

        }

        @Override
        public void onStopLottery(String publisher) {

        }

        @Override
        public void onAnnouncement(boolean enable, String content) {

        }

        @Override
        public void onKickOut(int userId) {

        }

        @Override
        public void onBanChat(int userId) {

        }

        @Override
        public void onUnBanChat(int userId) {

        }

        @Override
        public void onBanDeleteChat(String banDelText) {
        }

        @Override
        public void onUnbanStream() {

        }

        @Override
        public void onBanStream(String userId) {

        }

        @Override
        public void onSwitchSource(String text) {

        }

        @Override
        public void onPrizeSend(int RightNum, String imgPath, String info) {

        }

        @Override
        public void onPublishQuestion(String questionId) {

        }

        // SDK exceptions arrive here and are not passed to stateListener, so the external listener
        // sees only status, start and end events.
        @Override
        public void onException(DWLiveException e) {

        }

        @Override
        public void onLivePlayedTime(int playedTime) {

        }

        @Override
        public void onLivePlayedTimeException(Exception e) {

        }

        @Override
        public void onInitFinished() {

        }

        @Override
        public void onVoteStart(int voteCount, int duration) {

        }

        @Override
        public void onVoteResult(JSONObject resultJson) {

        }

        @Override
        public void onVoteStop() {

        }

        @Override
        public void onOnlineTeachers(List<TeacherInfo> list) {

        }

        @Override
        public void onStreamEnd(boolean isTeacherOnline) {
            // The SDK's isTeacherOnline flag is passed through unchanged.
            if (stateListener != null) {
                stateListener.onLiveEnded(isTeacherOnline);
            }
        }

        @Override
        public void onStreamStart() {
            if (stateListener != null) {
                // Signals that the stream has begun, which is separate from the status changes
                // sent through onPlayStatusChanged.
                stateListener.onLiveStarted();
            }
        }

        @Override
        public void onUserCountMessage(int Usercount) {

        }

        @Override
        public void onRollCall(int i) {

        }

        @Override
        public void onRoomSettingInfo(SettingInfo Info) {

        }

        @Override
        public void onCustomMessage(String message) {

        }

        @Override
        public void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo) {

        }

        @Override
        public void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo) {

        }

        @Override
        public void onQuestionnaireStop(String id) {

        }

        @Override
        public void onExeternalQuestionnairePublish(String type, String url) {
        }

        @Override
        public void onNotification(String message) {
        }

        @Override
        public void onPageChange(String id, String pageName, int step, int total, int width, int height) {
        }

        @Override
        public void onInformation(String message) {
        }

        @Override
        public void onSwitchVideoDoc(boolean isDoc) {
        }

        @Override
        public void onPracticePublish(PracticeInfo practiceInfo) {
        }

        @Override
        public void onPracticeSubmitResult(PracticeSubmitResultInfo practiceSubmitResultInfo) {
        }

        @Override
        public void onPracticStatis(PracticeStatisInfo practicStatisInfo) {
        }

        @Override
        public void onPracticRanking(PracticeRankInfo practicRankInfo) {
        }

        @Override
        public void onPracticeStop(String id) {
        }

        @Override
        public void onPracticeClose(String id) {
        }

        @Override
        public void isPlayedBack(boolean status) {
        }
    };
    //播放器
    private DWLivePlayer player;
    //单例模式
    private static final LivePlayerManager instance = new LivePlayerManager();
    /**
     * The private constructor and the static final instance built at class load give one manager
     * per class loader, so getInstance needs no locking.
     */
    private LivePlayerManager(){}
    public static LivePlayerManager getInstance(){
        return instance;
    }
    //以下方法提供给外部调用：
    //结束DWLive
    public void stop() {
        // Only the DWLive session is stopped; the stored player, doc view and external listener
        // stay set, unlike in destroy().
        DWLive instance = DWLive.getInstance();
        if (instance != null) {
            instance.stop();
        }
    }
    //设置外部回调监听
    public void setStateListener(LiveControllerListener listener) {
        // Replaces any earlier listener; passing null turns relaying off without touching the SDK.
        stateListener = listener;
    }
    //设置播放器，并传给DWLive
    public void setPlayer(DWLivePlayer player) {
        // The player is stored even when DWLive.getInstance() returns null, but start() does not
        // send it again, so it reaches DWLive only through this call.
        this.player = player;
        DWLive instance = DWLive.getInstance();
        if (instance != null) {
            instance.setDWLivePlayer(this.player);
        }
    }
    private DocView docView;
    //设置文档视图，并传给DWLive
    public void setDocView(DocView docView) {
        // As with the player, the view is handed to DWLive only here; start() does not resend it.
        this.docView = docView;
        DWLive instance = DWLive.getInstance();
        if (instance != null) {
            instance.setDWLivePlayDocView(this.docView);
        }
    }
    //开始直播播放
    public void start(Context context) {
        DWLive instance = DWLive.getInstance();
        if (instance != null) {
            // setDWLivePlayParams registers liveListener and the context before start(), so the
            // listener is in place when the session begins sending callbacks.
            instance.setDWLivePlayParams(liveListener, context);
            instance.start();
        }
    }
    //销毁直播
    public void destroy() {
        // The external listener is cleared before DWLive is destroyed, so callbacks that fire
        // during teardown are not relayed.
        stateListener = null;
        if (docView != null) {
            docView = null;
        }
        if (player != null) {
            player = null;
        }
        DWLive instance = DWLive.getInstance();
        if (instance != null) {
            // DWLive's own teardown runs last, after this manager has dropped its references.
            instance.onDestroy();
        }
    }

    public void onLiveInstance(DWLive dwLive){

    }
}
