/*
 * Shows a live room's chat log and sends the user's own messages. onCreate registers the activity
 * in CCLiveChatRoomHolder, builds the list and adapter, then fetches the log for the intent's
 * channel number. The fetched log replaces messageCache and is moved into the adapter by
 * loadHistory. sendChatMessage posts a message and, once the server accepts it, appends a locally
 * built entry. onDestroy clears the holder only while it still points to this instance.
 */
package com.prisavan.cclive.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Chatlog;
import com.prisavan.cclive.view.CCLiveChatRoomHolder;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.chat.ChatMessageAdapter;

/**
 * Chat room of a CC live class: the room's chat log and the user's own messages. Typing happens in
 * CCLiveChatDialogActivity, which sends through CCLiveChatRoomHolder.chatRoomActivity.
 */
public class CCLiveChatRoomActivity extends BaseActivity {
    /** Chat log entries fetched from the server and not shown yet, oldest first. */
    public static List<Chatlog> messageCache = new ArrayList<>();
    /** True while CCLiveChatDialogActivity is open over this room. */
    public boolean chatDialogShowing;
    private ChatMessageAdapter chatAdapter;
    private ListView chatList;
    private String channelNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cc_live_chat_room);
        // Set before anything else, so the dialog started below can reach this instance through
        // the holder.
        CCLiveChatRoomHolder.chatRoomActivity = this;
        // Sent with both requests; it is null if the starting intent has no "channelnumber" extra.
        channelNumber = getIntent().getStringExtra("channelnumber");
        chatList = findViewById(R.id.id_chat_container);
        chatAdapter = new ChatMessageAdapter(this);
        chatList.setAdapter(chatAdapter);
        findViewById(R.id.tvChat).setOnClickListener(v -> {
            // Repeated taps open only one dialog while the flag is set.
            if (!chatDialogShowing) {
                chatDialogShowing = true;
                startActivity(new Intent(this, CCLiveChatDialogActivity.class));
            }
        });
        // The request is asynchronous: the list starts empty and fills when the response arrives.
        fetchChatLog();
    }

    @Override
    protected void onDestroy() {
        // A newer room may already have replaced the reference, and clearing only our own keeps
        // that newer one reachable.
        if (CCLiveChatRoomHolder.chatRoomActivity == this) {
            CCLiveChatRoomHolder.chatRoomActivity = null;
        }
        super.onDestroy();
    }

    private void fetchChatLog() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("channelnumber", channelNumber);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/getchatlog", "【直播】聊天记录", params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // optInt returns 0 when errcode is absent, so a reply that carries only a
                        // chatloglist still counts as success.
                        if (json.optInt("errcode") == 0 && json.optJSONArray("chatloglist") != null) {
                            // Replaces the whole static cache with the server's list. Passing its
                            // first entry makes loadHistory show every entry and leave the cache
                            // empty.
                            messageCache = new Gson().fromJson(json.optJSONArray("chatloglist").toString(),
                                    new TypeToken<List<Chatlog>>() { }.getType());
                            if (!messageCache.isEmpty()) {
                                loadHistory(messageCache.get(0));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, null);
    }

    /** Shows the cached entries from first onward and drops them from the cache. */
    public void loadHistory(Chatlog first) {
        // indexOf matches by equals. For example, with five cached entries and first at index 2,
        // entries 2 to 4 are shown and entries 0 and 1 stay cached.
        int start = messageCache.indexOf(first);
        if (start < 0) {
            return;
        }
        // Copies the tail, because removing through the live subList view would leave that view
        // unusable.
        List<Chatlog> shown = new ArrayList<>(messageCache.subList(start, messageCache.size()));
        // removeAll drops every element equal to a shown one, including equal entries before
        // start.
        messageCache.removeAll(shown);
        for (Chatlog chatlog : shown) {
            chatAdapter.addChat(chatlog);
        }
        // start >= 0 means at least one row was just added, so the last index is never negative.
        chatList.setSelection(chatAdapter.getCount() - 1);
    }

    /** Saves the message to the room's chat log and shows it once the server accepts it. */
    public void sendChatMessage(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("channelnumber", channelNumber);
        params.put("nickname", App.loadAccount(activityContext).getNickname());
        params.put("chatcontent", content);
        params.put("livesource", "4");
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/live/addchatlog", "【直播】直播添加聊天记录", params,
                response -> {
                    try {
                        JSONObject json = new JSONObject(response);
                        // On success the shown entry is built from the account and the current
                        // time, not read from the reply.
                        if (json.optInt("errcode") == 0) {
                            Chatlog chatlog = new Chatlog();
                            chatlog.setNickname(App.loadAccount(activityContext).getNickname());
                            chatlog.setIcourl(App.loadAccount(activityContext).getIcon());
                            chatlog.setChatcontent(content);
                            chatlog.setTimestamp(System.currentTimeMillis());
                            chatAdapter.addChat(chatlog);
                            chatList.setSelection(chatAdapter.getCount() - 1);
                        } else {
                            // A rejected message is not shown; the server's errmsg is toasted
                            // instead.
                            Toast.makeText(activityContext, json.optString("errmsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> Toast.makeText(activityContext, R.string.network_error, Toast.LENGTH_SHORT).show());
    }
}
