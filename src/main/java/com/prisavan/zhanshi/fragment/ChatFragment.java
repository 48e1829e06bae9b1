/*
 * Shows a live room's chat panel in one of two modes. For live or preview sessions, loginChatRoom
 * fetches a token over HTTP and logs into the Tencent IM SDK. When the handler receives message 7,
 * initChatRoom joins or creates the group named by roomId and loads history. New group messages
 * then arrive through onNewMessages, and each TIMMessage becomes a Chatlog in a ChatMessageAdapter
 * shown in roomListView. For replays whose liveSource is "1" or "3", stored chat logs are paged
 * from /live/getchatlog into a pull-to-refresh XListView instead. The isAtBottom flag, kept by the
 * scroll listener, decides whether new rows scroll the list to its end.
 */
package com.prisavan.zhanshi.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.LiveChatRoomActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.Logger;
import com.prisavan.view.EmojiconTextView;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.xlist.XListView;
import com.prisavan.zhanshi.activity.ZhanShiChatDialogActivity;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFaceElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupSystemElem;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMProfileSystemElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.adapters.ChatMessageAdapter;
import emoji.LiveTextConfig;
import holder.FragmentHolder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, IM message listener and XListView refresh listener, so
 * all these callbacks read and write the same fields below.
 */
public class ChatFragment extends BaseFragmentNew implements View.OnClickListener, TIMMessageListener, XListView.XListViewListener {
    private ListView roomListView;

    /**
     * Used only in replay mode, where it carries pull-to-refresh and load-more paging;
     * roomListView is hidden then.
     */
    private XListView otherListView;

    /**
     * Set as the empty view of both lists, so whichever list is visible shows it when the adapter
     * has no rows.
     */
    private EmojiconTextView emptyView;

    private EditText inputText;

    private ImageView consultButton;

    int count = 0;

    /**
     * One-based page number for /live/getchatlog: onLoadMore advances it, onRefresh resets it to
     * 1, and a failed request rolls it back while it is above 1.
     */
    private int pageIndex = 1;

    /**
     * Rows requested per page; it is sent as text with every chat-log request.
     */
    private int pageSize = 50;

    /**
     * Read from the arguments and added to /live/addchatlog only when it is positive.
     */
    private Long genseeUid;

    private String endTime;

    private CipherSharedPreferences emojiPreferences;

    /**
     * Together with isLivePreview this picks the mode: if either is true the IM chat room is used,
     * and if both are false the fragment works as a replay.
     */
    private boolean isLive = false;

    private boolean isLivePreview = false;

    /**
     * Cached by getConversation2 on first use, so roomId must already be set by then.
     */
    private TIMConversation conversation;

    /**
     * Created in bindViews for replay mode or in initChatRoom for live mode, so until one of those
     * runs it is null; several callbacks check for that.
     */
    private ChatMessageAdapter adapter;

    /**
     * Replaced by each parsed page in handleJsonResponse and read later by onMessage when it
     * handles message 4883, so it always holds only the latest page.
     */
    private List<Chatlog> chatlogs = new ArrayList<>();

    /**
     * Static, so it outlives this fragment and is shared by every instance; this class only
     * appends to it, from both history loading and live messages.
     */
    public static List<TIMMessage> timMessages = new ArrayList<>();

    /* 直播聊天室Id
    */
    private String roomId;

    /* 课程名称
    */
    private String title;

    /* 直播开始时间
    */
    private String beginTime;

    /* bjy_uid
    */
    private String bjyUid = "";
    /* 直播昵称
    */
    String liveNickName;

    /* 频道号
    */
    private String channelNumber;


    /* 直播来源
    */
    private String liveSource;

    /**
     * Set by casting the host activity, so this fragment must be hosted by a LiveChatRoomActivity
     * or onCreate throws ClassCastException.
     */
    private LiveChatRoomActivity liveChatRoomActivity;

    public boolean skipScroll;

    public boolean chatDialogShowing;

    /* 当前聊天列表是否处于已到达最底部位置
    */
    public boolean isAtBottom = true;

    long distance;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_consult: //咨询
                showConsultDialog();
                break;

            case R.id.chat_room_input_text://留言- 判断是否有权限留言
                // Only live and preview sessions open the message dialog activity; a replay shows
                // a toast saying replay courses do not accept messages.
                if (isLive || isLivePreview) {
                    startActivity(new Intent(getActivity(), ZhanShiChatDialogActivity.class));
                } else {
                    ToastUtils.makeText(context, "回放课程不支持留言", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveChatRoomActivity = (LiveChatRoomActivity) getActivity();
        if (getArguments() != null) {
            distance = getArguments().getLong("distance");
            isLive = getArguments().getBoolean("isLive");
            isLivePreview = getArguments().getBoolean("isLivePreview");
            genseeUid = getArguments().getLong("gensee_uid");
            liveSource = getArguments().getString("livesource");
            liveNickName = getArguments().getString("liveNickName");
            getArguments().getString("icon");
            channelNumber = getArguments().getString("channelnumber");
            roomId = getArguments().getString("roomid");
            title = getArguments().getString("title");
            beginTime = getArguments().getString("begintime");
            endTime = getArguments().getString("endtime");
            // 最多显示4个字
            if (title.length() > 4) {
                // For example, a ten-character title keeps its first four characters; that short
                // title is also the group name used if initChatRoom has to create the group.
                title = title.substring(0, 4);
            }
        }
        // Publishes this instance through a static holder, so other code can reach the fragment
        // that was created most recently.
        FragmentHolder.current = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.fragment_chat, container, false);
        bindViews(contentView);
        // The mode chosen here must match the one set up in bindViews. If the session is neither
        // live nor a replay with source "1" or "3", nothing is loaded and the lists stay empty.
        if (isLive || isLivePreview) {
            loginChatRoom();
        } else if ("1".equals(liveSource) || "3".equals(liveSource)) {
            loadChatLog();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before leaving the group, so no IM callbacks reach this fragment
        // after destruction.
        TIMManager.getInstance().removeMessageListener(this);
        // 只有直播才需要退出聊天室
        if ((isLive || isLivePreview) && !"".equals(roomId) && TIMManager.getInstance().getLoginUser() != null) {
            // Quitting is asynchronous and its result is only logged; logout is called right after
            // without waiting for the quit callback.
            TIMGroupManager.getInstance().quitGroup(roomId, new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    Logger.logError(tag, "quitGroup onError code: " + i + " s: " + s);
                }

                @Override
                public void onSuccess() {
                    Logger.logError(tag, "quitGroup onSuccess");
                }
            });
            TIMManager.getInstance().logout(null);
        }
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        // Only group messages whose peer matches this room's conversation are shown; messages for
        // any other conversation are logged and dropped.
        for (TIMMessage message : list) {
            if (TextUtils.equals(getConversation2().getPeer(), message.getConversation().getPeer()) && message.getConversation().getType() == TIMConversationType.Group) {
                Logger.logError(this.tag, " onNewMessages 接收: " + message.getConversation().getPeer());
                // Messages sent by the logged-in user are skipped here, so they appear only if
                // some other path adds them.
                if (!message.isSelf()) {
                    // 该账号发送的是自定义消息,解析内容
                    if (TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender())) {
                        handleCustomMessage(buildMessageText(message), message);
                    } else {
                        timMessages.add(message);
                        addMessageWithSender(adapter, message);
                    }
                }
            } else {
                Logger.logError(tag, "addMessageListener onNewMessages : " + message.getConversation().getPeer());
            }
        }

        // Called once after the whole batch. Rows added inside addMessageWithSender's profile
        // callback reach the adapter only when that callback fires.
        adapter.notifyDataSetChanged();
        // Cancelling the pending scroll before posting a new one means a burst of messages causes
        // a single scroll 150 ms after the last one.
        roomListView.removeCallbacks(scrollToBottomRunnable);
        roomListView.postDelayed(scrollToBottomRunnable, 150);
        return false;
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 requires re-enabling load-more, which an empty page turns off, and
        // clearing the adapter so page 1 is not added twice.
        pageIndex = 1;
        otherListView.setPullLoadEnable(true);
        adapter.clear();
        loadChatLog();
    }

    /**
     * 请求完成后, 更新列表UI状态
     *
     * @param isUpdate true: 更新刷新时间
     */
    private void finishListLoading(boolean isUpdate) {
        // Both indicators are stopped because refresh and load-more share the same request and
        // response path.
        otherListView.stopRefresh();
        otherListView.stopLoadMore();
        if (isUpdate) {
            otherListView.setRefreshTime(DateStringUtils.formatCurrentTime("yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void loadChatLog() {
        HashMap<String, String> params = new HashMap();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("begintime", beginTime);
        params.put("endtime", endTime);
        params.put("channelnumber", channelNumber);
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        // Action 4883 sends the reply to the matching case in handleJsonResponse, which parses it
        // and hands the page to onMessage.
        requestApi(App.apiHost + "/live/getchatlog", "【直播】直播删除聊天记录", params, 4883, true, false);
    }

    /**
     * 向列表中添加本地发送的消息
     *
     * @param text 内容
     */
    private void appendLocalMessage(String text) {
        // Built from the user's own nickname and account icon, with no timestamp, because the
        // server reply to addchatlog does not echo the message back.
        Chatlog chatlog = new Chatlog();
        chatlog.setChatcontent(text);
        chatlog.setNickname(liveNickName);
        chatlog.setIcourl(App.loadAccount(context).getIcon());
        if (adapter != null) {
            adapter.addChatlog(chatlog);
        }
        // Scrolls the same way as onNewMessages, so a sent message moves the list down only when
        // the user is already at the bottom.
        roomListView.removeCallbacks(scrollToBottomRunnable);
        roomListView.postDelayed(scrollToBottomRunnable, 150);

    }

    /**
     * 登录聊天室
     */
    final void loginChatRoom() {
        try {
            // When no nickname was passed in, it is filled from the account before the IM login.
            if (TextUtils.isEmpty(liveNickName)) {
                liveNickName = App.loadAccount(context).getNickname();
            }
            // The loading dialog is dismissed on both the success and the error path of the token
            // request.
            showLoadingDialog("正在初始化聊天室", true);
            HashMap<String, String> params2 = new HashMap();
            params2.put("uid", App.loadAccount(context).getUid());
            params2.put("sessionid", App.loadAccount(context).getSessionid());
            // The response body itself is used as the signature for TIMManager.login, paired with
            // the account uid.
            HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/live/getchatroomtoken", "【直播】取聊天室登录用的token", params2, response -> {
                dismissLoading();
                // An empty token means login is skipped and the room is never joined; no message
                // is shown to the user.
                if (!TextUtils.isEmpty(response)) {
                    TIMManager.getInstance().login(App.loadAccount(context).getUid(), response, new GroupChatCallback(this));
                }
            }, error -> {
                dismissLoading();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //咨询弹窗
    private void showConsultDialog() {
        new CallDialogHelper().showCallDialog(liveChatRoomActivity);
    }


    @Override
    public void onLoadMore() {
        // If this request fails, onRequestFailed steps pageIndex back so the next load-more asks
        // for the same page again.
        pageIndex += 1;
        loadChatLog();
    }

    @Override
    protected void onRequestFailed(int action) {
        // The rollback only happens above page 1, so pageIndex never drops below 1. For example,
        // if load-more from page 2 to 3 fails, pageIndex returns to 2 and the next load-more
        // retries page 3.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        finishListLoading(false);
        showNetworkError();
    }

    @Override
    protected void onRequestStart(int action) {
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
        finishListLoading(false);
        showNetworkError();
    }

    @Override
    protected void handleJsonResponse(JSONObject response, int action) throws Exception {
        switch (action) {
            case 4883:
                // A non-zero errcode is ignored here: no rows are added and the list indicators
                // are not stopped by this branch.
                if (response.optInt("errcode") == 0) {
                    finishListLoading(true);

                    // Gson turns the chatloglist string into a List of Chatlog, replacing the
                    // previous page held in chatlogs.
                    chatlogs = new Gson().fromJson(response.optString("chatloglist"),
                            new TypeToken<List<Chatlog>>() {
                            }.getType());
                    // A non-empty page goes to onMessage through the handler. An empty page means
                    // the end is reached, so load-more is turned off until the next refresh.
                    if (chatlogs.size() > 0) {
                        handler.obtainMessage(4883).sendToTarget();
                    } else {
                        otherListView.setPullLoadEnable(false);
                    }
                }
                break;
            case 4886:
                if (response.optInt("errcode") == 0) {
                    // getString throws when saler_uid is absent, so loginChatRoom runs only when
                    // the reply contains that field.
                    response.getString("saler_uid");
                    loginChatRoom();
                }
                break;
            default:
                super.handleJsonResponse(response, action);
                break;
        }

    }

    /**
     * 初始化views
     *
     * @param contentView
     */
    private void bindViews(View contentView) {
        roomListView = contentView.findViewById(R.id.chat_room_lv);
        otherListView = contentView.findViewById(R.id.chat_other_lv);
        emptyView = contentView.findViewById(R.id.chat_room_emo);
        emptyView.setText("聊天室暂无消息" + LiveTextConfig.emojis[5].getEmoji());
        roomListView.setEmptyView(emptyView);

        // Both lists share one empty view; only one list is visible in each mode.
        otherListView.setEmptyView(emptyView);
        inputText = contentView.findViewById(R.id.chat_room_input_text);
        // In replay mode the adapter is made here and attached to the XListView. In live mode
        // roomListView gets no adapter until initChatRoom runs.
        if (!isLive && !isLivePreview && ("1".equals(liveSource) || "3".equals(liveSource))) {
            roomListView.setVisibility(View.GONE);
            otherListView.setVisibility(View.VISIBLE);
            otherListView.setPullLoadEnable(true);
            otherListView.setPullRefreshEnable(true);
            otherListView.setXListViewListener(this);
            adapter = new ChatMessageAdapter(context, this);
            otherListView.setAdapter(adapter);
            inputText.setHint("回放课程不支持留言");
        } else {
            inputText.setHint("别憋着了，但说无妨~ ");
        }

        // Only roomListView reports scrolling, so isAtBottom reflects the live list and not the
        // replay list.
        roomListView.setOnScrollListener(scrollListener);
        inputText.setOnClickListener(this);
        consultButton = contentView.findViewById(R.id.btn_consult);
        consultButton.setOnClickListener(this);
    }

    /**
     * The message is posted to the server first and added to the list only after an errcode of 0
     * comes back, so failed sends never appear.
     */
    public void sendChatMessage(final String text) {
        HashMap<String, String> params = new HashMap();
        params.put("uid", App.loadAccount(context).getUid());
        params.put("sessionid", App.loadAccount(context).getSessionid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", liveNickName);
        params.put("chatcontent", text);
        // Optional ids are sent only when they hold a usable value: gensee_uid when it is positive
        // and bjy_uid when it is non-empty.
        if (genseeUid != null && genseeUid > 0) {
            params.put("gensee_uid", genseeUid + "");
        }
        if (!TextUtils.isEmpty(bjyUid)) {
            params.put("bjy_uid", bjyUid);
        }
        params.put("livesource", liveSource);
        HttpRequestUtil.sendRequest(context, tag, App.apiHost + "/live/addchatlog", "【直播】直播添加聊天记录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoading();
                try {
                    JSONObject job = new JSONObject(response);
                    int errcode = job.optInt("errcode");
                    String errmsg = job.optString("errmsg");
                    // errcode 0 adds the message locally and 40002 shows the server's errmsg; any
                    // other code is ignored without feedback.
                    if (errcode == 0) {
                        appendLocalMessage(text);
                    } else if (errcode == 40002) {
                        ToastUtils.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the message is not added.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // Transport failures show the generic network-error string and leave the list
                // unchanged.
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {

            case 4883:
                // Adds whatever page handleJsonResponse last stored in chatlogs.
                adapter.addChatlogs(chatlogs);
                break;
            case 7:   //聊天室登录
                initChatRoom();
                break;
        }
    }

    /**
     * 初始化聊天室信息
     */
    private void initChatRoom() {
        // Reads the useSystemDefault flag from encrypted preferences, defaulting to false, and
        // passes it to the adapter.
        emojiPreferences = new CipherSharedPreferences(context, "RECENT_EMOJI", Context.MODE_PRIVATE);

        // A fresh adapter is created on each call, replacing any earlier one.
        adapter = new ChatMessageAdapter(context, this);
        adapter.setUseSystemDefault(emojiPreferences.getBoolean("useSystemDefault", false));

        //设置消息监听器，收到新消息时，通过此监听器回调
        TIMManager.getInstance().addMessageListener(this);

        //申请加入聊天室群组
        TIMGroupManager.getInstance().applyJoinGroup(roomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Logger.logError(tag, "applyJoinGroup onError code: " + code + " msg: " + msg);
                Logger.logError(tag, "聊天室chatroomid: " + roomId);
                if (code == 10013) {// 已经是群成员
                    loadHistoryMessages(null);
                } else {
                    // 没加群则创建群
                    TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("ChatRoom", title);
                    param.setGroupId(roomId);
                    List<TIMGroupMemberInfo> members = new ArrayList<>();
                    members.add(new TIMGroupMemberInfo(App.loadAccount(context).getUid()));
                    param.setMembers(members);
                    TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
                        @Override
                        public void onError(int i, String s) {
                            Logger.logError(tag, "createGroup onError code: " + i + " msg: " + s);
                        }

                        @Override
                        public void onSuccess(String s) {
                            Logger.logError(tag, "createGroup onSuccess");
                        }
                    });
                }
            }

            @Override
            public void onSuccess() {
                //加群成功
                Logger.logError(tag, "applyJoinGroup onSuccess");
                loadHistoryMessages(null);
            }
        });


        // The adapter is attached right away, before the join callback, so history rows added
        // later show up in the list.
        roomListView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    Logger.logError(tag, "registerDataSetObserver onChanged");
                    roomListView.setSelection(130);
                }
            });
        }

        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                //被其他终端踢下线
            }

            @Override
            public void onUserSigExpired() {
            }
        });
    }

    /**
     * Each element adds readable text in order. For example, a Text element "hi" followed by a
     * Join tips element from a user with nickname N gives "hi", then N, then the joined-room
     * phrase.
     */
    private String buildMessageText(TIMMessage message) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); ++i) {
            TIMElem elem = message.getElement(i);
            TIMElemType elementType = elem.getType();

            switch (elementType) {
                //文本元素
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elem;
                    sb.append(textElem.getText());
                    break;
                case Face://表情元素
                    TIMFaceElem faceElem = (TIMFaceElem) elem;
                    byte[] data = faceElem.getData();
                    if (null != data) {
                        // Face data is decoded as UTF-8 and added as plain text.
                        String customFaceGif = new String(data, Charset.forName("UTF-8"));
                        sb.append(customFaceGif);
                    }
                    break;
                case GroupTips:
                    TIMGroupTipsElem groupTipsElem = (TIMGroupTipsElem) elem;
                    // The profile nickname is used when the profile is present; otherwise the raw
                    // operator id is shown.
                    TIMUserProfile opUserInfo = groupTipsElem.getOpUserInfo();
                    String opUser = groupTipsElem.getOpUser();
                    if (opUserInfo != null) {
                        opUser = opUserInfo.getNickName();
                    }
                    switch (groupTipsElem.getTipsType()) {
                        case Join:
                            sb.append(opUser);
                            sb.append("加入聊天室");
                            break;
                        case Quit:
                            sb.append(opUser);
                            sb.append("退出聊天室");
                            break;
                        case Kick:
                            sb.append(opUser);
                            sb.append("被踢出聊天室");
                            break;
                        // Tips types other than join, quit and kick add nothing to the text.
                        default:
                            break;
                    }
                    break;
                case GroupSystem:
                    TIMGroupSystemElem groupSystemElem = (TIMGroupSystemElem) elem;
                    TIMUserProfile opUserInfo2 = groupSystemElem.getOpUserInfo();
                    String opUser2 = groupSystemElem.getOpUser();
                    if (opUserInfo2 != null) {
                        opUser2 = opUserInfo2.getNickName();
                    }
                    switch (groupSystemElem.getSubtype()) {
                        // Both accepted join requests and invitations are shown with the same
                        // joined-room phrase.
                        case TIM_GROUP_SYSTEM_ADD_GROUP_ACCEPT_TYPE:
                        case TIM_GROUP_SYSTEM_INVITED_TO_GROUP_TYPE:
                            sb.append(opUser2);
                            sb.append("加入聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_QUIT_GROUP_TYPE:
                            sb.append(opUser2);
                            sb.append("退出聊天室");
                            break;
                        case TIM_GROUP_SYSTEM_KICK_OFF_FROM_GROUP_TYPE:
                            sb.append(opUser2);
                            sb.append("被踢出聊天室");
                            break;
                        default:
                            break;
                    }
                    break;
                case ProfileTips:
                    TIMProfileSystemElem profileSystemElem = (TIMProfileSystemElem) elem;
                    sb.append(profileSystemElem.getFromUser());
                    // 子类型1: 好友资料变更
                    if (profileSystemElem.getSubType() == 1) {
                        sb.append(" ");
                        sb.append("TIM_PROFILE_SYSTEM_FRIEND_PROFILE_CHANGE");
                    }
                    break;
                default:
                    // Any other element type adds nothing, so handleCustomMessage can only parse a
                    // JSON payload carried in Text or Face elements.
                    continue;
            }

        }
        return sb.toString();
    }

    /**
     * 获取当前会话
     *
     * @return 当前聊天室的群会话
     */
    private TIMConversation getConversation2() {
        // roomId must be set before the first call, because the conversation is created once and
        // then reused.
        if (conversation == null) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId);
        }
        return conversation;
    }

    /**
     * 更新自身资料：用户昵称，用户头像
     */
    void updateSelfProfile(String uId, String starImage) {
        HashMap<String, Object> profile = new HashMap<>();
        // The first argument is stored as the IM nickname, and starImage as the profile image.
        profile.put("Tag_Profile_IM_Nick", uId); //昵称
        profile.put("Tag_Profile_IM_Image", starImage);
        TIMFriendshipManager.getInstance().modifySelfProfile(profile, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {
                Logger.logError(tag, "设置用户信息 failed. code: " + code + " errmsg: " + msg);
            }

            @Override
            public void onSuccess() {
                Logger.logError(tag, "设置用户信息 onSuccess. code: ");
            }
        });
    }

    /**
     * 拉取新消息
     *
     * @param lastMsg 最后一条消息
     */
    public void loadHistoryMessages(TIMMessage lastMsg) {
        // Fetches up to 200 messages before lastMsg; every caller in this class passes null.
        getConversation2().getMessage(200, lastMsg, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                Logger.logError(tag, "get message failed. code: " + i + " errmsg: " + s);
            }


            @Override
            public void onSuccess(List<TIMMessage> messages) {
                // If the adapter is not ready yet, the fetched messages are dropped without being
                // stored.
                if (adapter != null) {
                    for (TIMMessage message : messages) {
                        // History from the fixed custom-message sender is filtered out and not
                        // parsed, unlike the live path in onNewMessages.
                        if (!TextUtils.equals("0844766858E6617F79D5CE022CDBE736", message.getSender())) {
                            timMessages.add(message);
                            addMessageWithSender(adapter, message);
                        }
                    }
                    // Only refreshes and moves the list when the adapter already has rows. Rows
                    // are added from profile callbacks, so some may arrive after this point.
                    if (adapter.getCount() != 0) {
                        adapter.notifyDataSetChanged();
                        roomListView.setSelection(messages.size());
                    }
                }
            }

        });
    }

    /**
     * 给消息填充发送方信息
     *
     * @param msg        消息对象
     */
    private void addMessageWithSender(final ChatMessageAdapter adapter, final TIMMessage msg) {
        // The Chatlog is filled and added only inside the profile callback, so each message
        // appears once its sender profile has loaded.
        final Chatlog chatlog = new Chatlog();
        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                String nickname, iconurl, identifier = null;
                // For other senders, the nickname and icon come from the profile. A missing
                // profile or empty nickname becomes "游客" (guest).
                if (!msg.isSelf()) {
                    if (timUserProfile != null) {
                        nickname = timUserProfile.getNickName();
                        iconurl = timUserProfile.getFaceUrl();
                        identifier = timUserProfile.getIdentifier();
                    } else {
                        nickname = "";
                        iconurl = null;
                    }
                    if (TextUtils.isEmpty(nickname)) {
                        nickname = "游客";
                    }
                    // Senders whose identifier is in this fixed list of 14 ids are shown as "主持人"
                    // (host); the same 14 ids appear in the self branch below, so both lists must
                    // be edited together.
                    if (identifier != null && (identifier.equals("A896A3DBB17F42F6") || identifier.equals("014F4E0FB0BA7CB3") || identifier.equals("AAD5DAB6908A11C9") || identifier.equals("01A3DC414A2583B6")
                            || identifier.equals("0FE4C9BFBDB150EB") || identifier.equals("16A7CED5EB64C541") || identifier.equals("91C6F54835DE124E")
                            || identifier.equals("9BD75018B7F03980") || identifier.equals("4D1290D12DE5E11D")
                            || identifier.equals("B0F051FBBA753910") || identifier.equals("E7C4583D78F90064")
                            || identifier.equals("16724682BD964E3A") || identifier.equals("3474A154164B159B") || identifier.equals("462D049EB2338AFA"))) {
                        nickname = "主持人";
                    }
                } else {
                    String uId = App.loadAccount(context).getUid();
                    if (uId != null && (uId.equals("A896A3DBB17F42F6") || uId.equals("014F4E0FB0BA7CB3") || uId.equals("AAD5DAB6908A11C9") || uId.equals("01A3DC414A2583B6")
                            || uId.equals("0FE4C9BFBDB150EB") || uId.equals("16A7CED5EB64C541") || uId.equals("91C6F54835DE124E")
                            || uId.equals("9BD75018B7F03980") || uId.equals("4D1290D12DE5E11D") || uId.equals("B0F051FBBA753910")
                            || uId.equals("E7C4583D78F90064") || uId.equals("16724682BD964E3A") || uId.equals("3474A154164B159B")
                            || uId.equals("462D049EB2338AFA"))) {
                        nickname = "主持人";
                    } else {
                        nickname = liveNickName;
                    }
                    iconurl = App.loadAccount(context).getIcon();
                }
                chatlog.setIcourl(iconurl);
                chatlog.setNickname(nickname);
                chatlog.setChatcontent(buildMessageText(msg));
                chatlog.setTimestamp(msg.timestamp());
                adapter.addChatlog(chatlog);
            }

            @Override
            public void onError(int i, String s) {

            }

        });
    }


    //根据消息类型处理消息
    private void handleCustomMessage(String text, final TIMMessage msg) {
        try {
            // The text must be a JSON object; otherwise the exception is logged and the message is
            // dropped.
            JSONObject customData = new JSONObject(text);
            String type = customData.optString("type");
            // Type "101" carries a chat line from another source and type "102" a teaching notice;
            // any other type is ignored.
            if (TextUtils.equals(type, "101")) {
                handleLiveMessage(customData, msg);
            } else if (TextUtils.equals("102", type)) // 教学通知
            {
                // Teaching notices have an empty nickname and icon and carry the teach flag, so
                // the adapter can render them differently.
                final Chatlog chatlog = new Chatlog();
                String content = customData.optString("content");
                chatlog.setIcourl("");
                chatlog.setNickname("");
                chatlog.setTeach(true);
                chatlog.setChatcontent(content);
                chatlog.setTimestamp(msg.timestamp());
                // The row is added through the handler rather than directly from the IM callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addChatlog(chatlog, true);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //处理内部消息
    private void handleLiveMessage(JSONObject message, final TIMMessage msg) {
        // Expects a payload shaped like
        // {"type":"101","content":{"icourl":..,"nickname":..,"content":..}}; missing inner fields
        // become empty strings.
        JSONObject contentObj = message.optJSONObject("content");
        String icourl = contentObj.optString("icourl");
        String nickname = contentObj.optString("nickname");
        String content = contentObj.optString("content");
        final Chatlog t = new Chatlog();
        t.setIcourl(icourl);
        t.setNickname(nickname);
        t.setChatcontent(content);
        t.setTimestamp(msg.timestamp());
        // 增加到列表中
        if (adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.addChatlog(t, true);
                }
            });
        }
    }

    /* 聊天列表滚动更新监听
    */
    private android.widget.AbsListView.OnScrollListener scrollListener = new android.widget.AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first index 40 with 10 visible rows and a total of 50 reaches the end,
            // so isAtBottom is true. An empty list counts as not at the bottom.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isAtBottom = true;
            } else {
                isAtBottom = false;
            }
        }
    };

    /* 聊天列表列表刷新延时
    */
    private Runnable scrollToBottomRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolling only when already at the bottom avoids pulling the user away while they
            // read older messages.
            if (isAtBottom) {
                // The last row is count minus one, so this shows the newest message.
                roomListView.setSelection(roomListView.getCount() - 1);
            }
        }
    };
}
