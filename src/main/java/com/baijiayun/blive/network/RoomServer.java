/*
 * Talks to the room server over an OkHttp WebSocket. connect opens it to the current address, the
 * request methods build JSON and send it, and the listener sorts incoming text by message_type
 * onto the PublishSubjects that callers subscribe to. setAddress must come before connect, and
 * setBackupIpAddrs supplies the fallback list. The socket, address, backup index and last login
 * are shared with OkHttp's callback thread. connect, disconnect, send and failure handling all
 * lock on this object.
 */
package com.baijiayun.blive.network;

import com.baijiahulian.common.networkv2_ws.common.BJNetworkClientState;
import com.baijiayun.blive.bean.Agent;
import com.baijiayun.blive.bean.LoginReq;
import com.baijiayun.blive.bean.MixSteamAddressBean;
import com.baijiayun.blive.bean.User;
import com.baijiayun.blive.context.BLiveDef;
import com.baijiayun.blive.utils.BLiveLogger;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The room server: a WebSocket of JSON messages tagged by "message_type". Requests (login, mix
 * transcode, role switch) are sent as they come, and every server message is published on its
 * subject. A socket that fails before it opens moves on to the next backup address.
 */
public class RoomServer {
    /**
     * One client for every socket opened here, including reconnects to backups.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final PublishSubject<Boolean> subjectOfLogin = PublishSubject.create();
    private final PublishSubject<Throwable> subjectOfFailure = PublishSubject.create();
    private final PublishSubject<Boolean> subjectOfConflictLogin = PublishSubject.create();
    private final PublishSubject<MixSteamAddressBean> subjectOfMixAddressAdd = PublishSubject.create();
    private final PublishSubject<MixSteamAddressBean> subjectOfMixAddressUpdate = PublishSubject.create();
    private final PublishSubject<MixSteamAddressBean> subjectOfMixAddressRemove = PublishSubject.create();
    private final PublishSubject<User> subjectOfSwitchRole = PublishSubject.create();
    private final PublishSubject<String> subjectOfStartMixTranscode = PublishSubject.create();
    private final PublishSubject<String> subjectOfStopMixTranscode = PublishSubject.create();
    /**
     * Volatile because OkHttp callbacks write it on their own thread while getWSConnectionState
     * reads it elsewhere.
     */
    private volatile BJNetworkClientState state = BJNetworkClientState.Offline;
    /**
     * The current socket. onClosed and onFailure compare against it, so events from a replaced or
     * disconnected socket are ignored.
     */
    private WebSocket webSocket;
    private String address;
    /**
     * Failover reads from index 1 upward, since backupIndex starts at 0 and is pre-incremented.
     * With 3 backups, at most 2 reconnects happen, to entries 1 and 2.
     */
    private List<Agent> backups = new ArrayList<>();
    private int backupIndex;
    /**
     * JSON of the last login, replayed on the new socket during failover. It is null until login
     * is called and again after reset.
     */
    private String loginMessage;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackupIpAddrs(List<Agent> backups) {
        this.backups = backups;
    }

    /** Forgets the backup position and the last login. */
    public void reset() {
        // Call before a fresh connect, so failover starts again from backup 1 and an old login is
        // not replayed.
        backupIndex = 0;
        loginMessage = null;
    }

    public BJNetworkClientState getWSConnectionState() {
        return state;
    }

    public synchronized void connect() {
        // Rejects a null or empty address before state changes.
        if (address == null || address.isEmpty()) {
            throw new IllegalStateException("room server address is empty");
        }
        state = BJNetworkClientState.Connecting;
        // newWebSocket returns at once and the Listener sets Connected on open. Replacing the
        // field here makes callbacks from any older socket be ignored.
        webSocket = client.newWebSocket(new Request.Builder().url(address).build(), new Listener());
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure code. Clearing the field makes this socket's
            // later callbacks no-ops, so state is set to Offline here instead.
            webSocket.close(1000, null);
            webSocket = null;
        }
        state = BJNetworkClientState.Offline;
    }

    public void login(LoginReq loginReq) {
        // Stored before sending, so a failover can replay it even if no socket is open right now.
        loginMessage = gson.toJson(loginReq);
        send(loginMessage);
    }

    public void startMixTranscode(BLiveDef.MixStreamParams params, String appId, String room) {
        // Every request is a flat JSON object tagged with message_type, e.g.
        // {"message_type":"mix_transcode_stop_req","mix_stream_id":"m1"}.
        JsonObject message = message("mix_transcode_start_req");
        message.addProperty("app_id", appId);
        message.addProperty("room", room);
        message.addProperty("mix_stream_id", params.getMixStreamId());
        // params is embedded as a nested object through Gson, beside the top-level copy of its mix
        // stream id.
        message.add("params", gson.toJsonTree(params));
        send(message.toString());
    }

    public void stopMixTranscode(String mixStreamId) {
        JsonObject message = message("mix_transcode_stop_req");
        message.addProperty("mix_stream_id", mixStreamId);
        send(message.toString());
    }

    public void switchRole(BLiveDef.BLiveRoleType role) {
        JsonObject message = message("switch_role_req");
        // The role is sent as the value of getType.
        message.addProperty("role", role.getType());
        send(message.toString());
    }

    private static JsonObject message(String type) {
        JsonObject message = new JsonObject();
        message.addProperty("message_type", type);
        return message;
    }

    /**
     * Synchronized with connect and disconnect, so a send never overlaps a socket swap. With no
     * socket, the text is logged and dropped.
     */
    private synchronized void send(String text) {
        BLiveLogger.d("rs send " + text);
        if (webSocket != null) {
            webSocket.send(text);
        }
    }

    public PublishSubject<Boolean> getSubjectOfLogin() {
        return subjectOfLogin;
    }

    public PublishSubject<Throwable> getSubjectOfFailure() {
        return subjectOfFailure;
    }

    public PublishSubject<Boolean> getSubjectOfConflictLogin() {
        return subjectOfConflictLogin;
    }

    public PublishSubject<MixSteamAddressBean> getSubjectOfMixAddressAdd() {
        return subjectOfMixAddressAdd;
    }

    public PublishSubject<MixSteamAddressBean> getSubjectOfMixAddressUpdate() {
        return subjectOfMixAddressUpdate;
    }

    public PublishSubject<MixSteamAddressBean> getSubjectOfMixAddressRemove() {
        return subjectOfMixAddressRemove;
    }

    public PublishSubject<User> getSubjectOfSwitchRole() {
        return subjectOfSwitchRole;
    }

    public PublishSubject<String> getSubjectOfStartMixTranscode() {
        return subjectOfStartMixTranscode;
    }

    public PublishSubject<String> getSubjectOfStopMixTranscode() {
        return subjectOfStopMixTranscode;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            // Only this marks a socket as opened. onFailure uses it to tell a failed connect from
            // a drop after opening.
            state = BJNetworkClientState.Connected;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            BLiveLogger.d("rs receive " + text);
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            // A message without message_type gets the empty type and falls to the default branch,
            // which ignores it.
            String type = json.has("message_type") ? json.get("message_type").getAsString() : "";
            switch (type) {
                case "login_res":
                    // login_res carries a code, and only 0 counts as success, so subscribers get
                    // true or false.
                    subjectOfLogin.onNext(json.get("code").getAsInt() == 0);
                    break;
                case "login_conflict":
                    subjectOfConflictLogin.onNext(true);
                    break;
                case "mix_address_add":
                    // Gson fills the bean from the whole message, taking task_id and stream_list,
                    // ignoring message_type and leaving index at 0.
                    subjectOfMixAddressAdd.onNext(gson.fromJson(json, MixSteamAddressBean.class));
                    break;
                case "mix_address_update":
                    subjectOfMixAddressUpdate.onNext(gson.fromJson(json, MixSteamAddressBean.class));
                    break;
                case "mix_address_remove":
                    subjectOfMixAddressRemove.onNext(gson.fromJson(json, MixSteamAddressBean.class));
                    break;
                case "switch_role":
                    subjectOfSwitchRole.onNext(gson.fromJson(json, User.class));
                    break;
                case "mix_transcode_start_res":
                    subjectOfStartMixTranscode.onNext(json.get("mix_stream_id").getAsString());
                    break;
                case "mix_transcode_stop_res":
                    subjectOfStopMixTranscode.onNext(json.get("mix_stream_id").getAsString());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // Only the current socket changes state, so a close from a socket already replaced
            // does not mark the new one Offline.
            if (socket == webSocket) {
                state = BJNetworkClientState.Offline;
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // Locked with connect and send, so the socket swap and the login replay happen as one
            // step.
            synchronized (RoomServer.this) {
                if (socket != webSocket) {
                    return;
                }
                boolean opened = state == BJNetworkClientState.Connected;
                state = BJNetworkClientState.Offline;
                // Fails over only when the socket never opened and an untried backup remains. With
                // 3 backups and backupIndex 1, the next address is entry 2, and a further failure
                // is published.
                if (!opened && backupIndex + 1 < backups.size()) {
                    address = backups.get(++backupIndex).getUrl();
                    connect();
                    if (loginMessage != null) {
                        // Sent on the new socket right after connect. OkHttp queues it until the
                        // handshake completes.
                        send(loginMessage);
                    }
                    return;
                }
            }
            // Reached for a socket that had opened, or once the backups are used up. The failure
            // is published outside the lock.
            subjectOfFailure.onNext(t);
        }
    }
}
