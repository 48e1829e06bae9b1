// Stand-in for the CC live SDK's DWLiveListener: the events of a live room.
package com.bokecc.sdk.mobile.live;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface DWLiveListener {
    void onLiveStatus(DWLive.PlayStatus playStatus);

    void onHDReceivedVideoQuality(List<LiveQualityInfo> multiQualities, LiveQualityInfo localCurrentQuality);

    void onHDReceivedVideoAudioLines(List<LiveLineInfo> multiLines, int localCurrentLine);

    void HDUserRemindWithAction(UserRedminAction action);

    void onHDAudioMode(DWLive.LiveAudio liveAudioStatus);

    void HDBanChatBroadcastWithData(BanChatBroadcast banChatBroadcast);

    void onHistoryChatMessage(ArrayList<ChatMessage> historyChatMessages);

    void onPublicChatMessage(ChatMessage publicChatMessage);

    void onPrivateChat(PrivateChatInfo privateChatInfo);

    void onPrivateChatSelf(PrivateChatInfo privateChatInfo);

    void onChatMessageStatus(String s);

    void onSilenceUserChatMessage(ChatMessage systemChatMessage);

    void onBroadcastMsg(BroadCastMsg broadCastMsg);

    void onHistoryBroadcastMsg(ArrayList<BroadCastMsg> broadCastMsg);

    void onBroadcastMsgAction(BroadCastAction action);

    void onQuestion(Question question);

    void onHistoryQuestionAnswer(List<Question> questions, List<Answer> answers);

    void onAnswer(Answer answer);

    void onLottery(LotteryAction lotteryAction);

    void onLotteryResult(boolean win, String prizeName, String rank, String hint);

    void onStartLottery(String publisher);

    void onStopLottery(String publisher);

    void onAnnouncement(boolean enable, String content);

    void onKickOut(int userId);

    void onBanChat(int userId);

    void onUnBanChat(int userId);

    void onBanDeleteChat(String banDelText);

    void onUnbanStream();

    void onBanStream(String userId);

    void onSwitchSource(String text);

    void onPrizeSend(int RightNum, String imgPath, String info);

    void onPublishQuestion(String questionId);

    void onException(DWLiveException e);

    void onLivePlayedTime(int playedTime);

    void onLivePlayedTimeException(Exception e);

    void onInitFinished();

    void onVoteStart(int voteCount, int duration);

    void onVoteResult(JSONObject resultJson);

    void onVoteStop();

    void onOnlineTeachers(List<TeacherInfo> list);

    void onStreamEnd(boolean isTeacherOnline);

    void onStreamStart();

    void onUserCountMessage(int Usercount);

    void onRollCall(int i);

    void onRoomSettingInfo(SettingInfo Info);

    void onCustomMessage(String message);

    void onQuestionnairePublish(QuestionnaireInfo questionnaireInfo);

    void onQuestionnaireStatis(QuestionnaireStatisInfo questionnaireStatisInfo);

    void onQuestionnaireStop(String id);

    void onExeternalQuestionnairePublish(String type, String url);

    void onNotification(String message);

    void onPageChange(String id, String pageName, int step, int total, int width, int height);

    void onInformation(String message);

    void onSwitchVideoDoc(boolean isDoc);

    void onPracticePublish(PracticeInfo practiceInfo);

    void onPracticeSubmitResult(PracticeSubmitResultInfo practiceSubmitResultInfo);

    void onPracticStatis(PracticeStatisInfo practicStatisInfo);

    void onPracticRanking(PracticeRankInfo practicRankInfo);

    void onPracticeStop(String id);

    void onPracticeClose(String id);

    void isPlayedBack(boolean status);
}
