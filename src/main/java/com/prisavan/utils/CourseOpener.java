/*
 * Starts live and replay room screens after asking the backend for their parameters. An opener
 * built for a course lesson does nothing until open() is called; open() reads the lesson's live
 * parameters, picks the room by live source and copies the course fields and the whole response
 * into the intent. The free-live constructors send their request at once, start the room through
 * openFreeLive and report the outcome to an optional callback. The two static methods only query
 * the server and post the answer to a Handler as message 4886 or 4882. Each instance request shows
 * the loading dialog and dismisses it first thing on success and on error.
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens a live or replay room. A course lesson (channel number) asks the server for the lesson's
 * live parameters; a free (appointment) live asks for the live's details. The live source then
 * picks the screen: "3" BaijiaYun, "4" CC, any other the Zhanshi room. Screens are named by class
 * name, as JumpUtil does, so this opener does not depend on every room being built.
 */
public class CourseOpener {
    private static final String TAG = "CourseOpener";

    /** Told whether the room screen was started. */
    public interface EnterCallback {
        void onResult(boolean success);
    }

    /**
     * Room screens are started by these class names, so a name that matches no screen fails at
     * startActivity, where the surrounding catch logs the failure.
     */
    private static final String BJY_LIVE = "com.prisavan.baijiayun.activity.BJYLiveChatRoomActivity";
    private static final String BJY_REPLAY = "com.prisavan.baijiayun.activity.BJYReplayChatRoomActivity";
    private static final String BJY_FREE_REPLAY = "com.prisavan.baijiayun.activity.BJYReplayChatRoomOtherActivity";
    private static final String BJY_FREE_LIVE = "com.prisavan.activities.AppointmentLiveActivity";
    private static final String CC_ROOM = "com.prisavan.cclive.activity.CCAppointmentLiveActivity";
    private static final String ZHANSHI_ROOM = "com.prisavan.activities.LiveChatRoomActivity";

    private final BaseActivity activity;
    /**
     * Lesson fields, set only by the lesson constructors; the free-live constructor with a
     * callback leaves them null.
     */
    private String channelNumber;
    /**
     * open() replaces an empty module with the server's livetype, and the replacement stays for
     * later calls.
     */
    private String module;
    private String courseId;
    private String courseName;

    public CourseOpener(BaseActivity activity, String channelNumber, String module, String courseId) {
        this(activity, channelNumber, module, courseId, (String) null);
    }

    public CourseOpener(BaseActivity activity, String channelNumber, String module, String courseId, String courseName) {
        this.activity = activity;
        this.channelNumber = channelNumber;
        this.module = module;
        this.courseId = courseId;
        this.courseName = courseName;
    }

    /** From the live-study count page; pageTag only tells where the call came from. */
    public CourseOpener(BaseActivity activity, String channelNumber, String module, String courseId, int pageTag) {
        // pageTag is not kept; this builds the same opener as the four-argument constructor.
        this(activity, channelNumber, module, courseId, (String) null);
    }

    /** A free live: opens its room at once. */
    public CourseOpener(BaseActivity activity, String liveId, String attr) {
        // Delegates with no liveState and no callback.
        this(activity, liveId, null, attr, (EnterCallback) null);
    }

    /** A free live: opens its room at once and reports to callback whether it was started. */
    public CourseOpener(BaseActivity activity, String liveId, String liveState, String attr, EnterCallback callback) {
        // The request is sent from the constructor, so creating the object starts the room without
        // any open() call.
        this.activity = activity;
        Map<String, String> map = new HashMap<>();
        map.put("liveId", liveId);
        map.put("attr", attr == null ? "" : attr);
        map.put("market", App.market == null ? "" : App.market);
        map.put("uid", App.loadAccount(activity).getUid());
        map.put("sessionid", App.loadAccount(activity).getSessionid());
        activity.showLoading(true);
        HttpRequestUtil.sendRequest(activity, TAG, App.baseUrl + "/zypublicclass/getlivedclass", "获取免费直播课程", map, response -> {
            activity.dismissLoadingDialog();
            // started stays false when errcode is not 0, when the data object is missing or when
            // starting the screen throws, since each of these ends before it is set; the callback
            // also gets false on a network error.
            boolean started = false;
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode") == 0) {
                    // getJSONObject throws when "data" is missing, which lands in the catch below.
                    started = openFreeLive(liveId, json.getJSONObject("data"));
                } else {
                    activity.showMessageDialog(json.optString("errmsg"));
                }
            } catch (Exception e) {
                AppLogger.logWarn(TAG, String.valueOf(e));
            }
            if (callback != null) {
                callback.onResult(started);
            }
        }, error -> {
            activity.dismissLoadingDialog();
            if (callback != null) {
                callback.onResult(false);
            }
        });
    }

    private boolean openFreeLive(String liveId, JSONObject data) {
        // Missing parameters become an empty object, so each optString below gives "".
        JSONObject p = data.optJSONObject("parameters");
        if (p == null) {
            p = new JSONObject();
        }
        // stateNum "1" marks a live that has ended and is shown as a replay: the CC room gets
        // isLive false and a BaijiaYun live goes to the replay screen.
        boolean ended = "1".equals(data.optString("stateNum"));
        Intent intent;
        // Only source "4" goes to CC; every other source, including "3", goes to a BaijiaYun
        // screen on this path.
        if ("4".equals(data.optString("livesource"))) {
            intent = new Intent().setClassName(activity, CC_ROOM)
                    .putExtra("isLive", !ended)
                    .putExtra("ccid", p.optString("cc_userid"))
                    .putExtra("cc_uid", p.optString("cc_uid"))
                    .putExtra("pwd", p.optString("token"))
                    .putExtra("recordId", p.optString("recordId"))
                    .putExtra("livesource", data.optString("livesource"));
        } else if (ended) {
            intent = new Intent().setClassName(activity, BJY_FREE_REPLAY);
        } else {
            intent = new Intent().setClassName(activity, BJY_FREE_LIVE)
                    .putExtra("sign", p.optString("sign"))
                    .putExtra("bjy_uid", p.optString("bjy_uid"));
        }
        // Extras shared by all three screens. roomid is written under both "roomid" and
        // "bjyroomid", and the token under "bjytoken", so a CC intent carries "pwd" and "bjytoken"
        // with the same value.
        intent.putExtra("liveId", liveId)
                .putExtra("mainArea", data.optString("mainArea"))
                .putExtra("roomid", p.optString("roomid"))
                .putExtra("bjyroomid", p.optString("roomid"))
                .putExtra("bjytoken", p.optString("token"))
                .putExtra("channelnumber", data.optString("channelnumber"))
                .putExtra("cover", data.optString("cover"))
                .putExtra("username", p.optString("username"))
                .putExtra("avatar", p.optString("avatar"))
                .putExtra("talkroomid", data.optString("talkroomid"))
                .putExtra("starttime", data.optString("starttime"))
                .putExtra("title", data.optString("title"))
                .putExtra("courseId", data.optString("zy_courseid"));
        activity.startActivity(intent);
        // Reached only when startActivity returned without throwing.
        return true;
    }

    /** Reads the lesson's live parameters and starts the room of its live source. */
    public void open() {
        Map<String, String> map = new HashMap<>();
        map.put("channelnumber", channelNumber == null ? "" : channelNumber);
        map.put("uid", App.loadAccount(activity).getUid());
        map.put("sessionid", App.loadAccount(activity).getSessionid());
        activity.showLoading(true);
        HttpRequestUtil.sendRequest(activity, TAG, App.apiHost + "/live/getvideocodebychannelnumber_v2", "读取直播节点相关参数_v2", map, response -> {
            activity.dismissLoadingDialog();
            try {
                JSONObject json = new JSONObject(response);
                // An errcode other than 0 shows the server's errmsg and starts nothing.
                if (json.optInt("errcode") != 0) {
                    activity.showMessageDialog(json.optString("errmsg"));
                    return;
                }
                // state "vod" means a replay; any other state opens the live screen.
                boolean replay = "vod".equals(json.optString("state"));
                String source = json.optString("livesource");
                if (TextUtils.isEmpty(module)) {
                    module = json.optString("livetype");
                }
                Intent intent;
                // For example, source "3" with state "vod" starts BJY_REPLAY, and source "4" with
                // state "vod" starts CC_ROOM with isLive false. Source "1" or an empty source
                // starts ZHANSHI_ROOM whatever the state.
                if ("3".equals(source)) {
                    intent = new Intent().setClassName(activity, replay ? BJY_REPLAY : BJY_LIVE);
                } else if ("4".equals(source)) {
                    JSONObject p = json.optJSONObject("parameters");
                    if (p == null) {
                        p = new JSONObject();
                    }
                    intent = new Intent().setClassName(activity, CC_ROOM)
                            .putExtra("isLive", !replay)
                            .putExtra("ccid", p.optString("cc_userid"))
                            .putExtra("cc_uid", p.optString("cc_uid"))
                            .putExtra("pwd", p.optString("token"))
                            .putExtra("roomid", p.optString("roomid"))
                            .putExtra("recordId", p.optString("recordId"))
                            .putExtra("livesource", source)
                            .putExtra("talkroomid", json.optString("talkroomid"))
                            .putExtra("starttime", json.optString("starttime"))
                            .putExtra("title", json.optString("title"))
                            .putExtra("cover", json.optString("cover"));
                } else {
                    intent = new Intent().setClassName(activity, ZHANSHI_ROOM);
                }
                // Every room also gets the lesson fields and the raw response text as
                // liveParameters.
                intent.putExtra("channelnumber", channelNumber)
                        .putExtra("module", module)
                        .putExtra("courseId", courseId)
                        .putExtra("courseName", courseName)
                        .putExtra("liveParameters", response);
                activity.startActivity(intent);
            } catch (Exception e) {
                AppLogger.logWarn(TAG, String.valueOf(e));
            }
        }, error -> {
            // A failed request shows the network error instead of a server message.
            activity.dismissLoadingDialog();
            activity.showNetworkError();
        });
    }

    /**
     * Asks whether the user has already evaluated this lesson and sends message 4886 to handler
     * with the answer (a Boolean): an evaluated lesson may be left without the evaluation prompt.
     */
    public static void open(Context context, Handler handler, String liveType, String courseId, String module, String videoId) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        // String.valueOf turns a null liveType into the text "null", unlike the other fields,
        // which become "".
        map.put("Type", String.valueOf(liveType));
        map.put("courseid", courseId == null ? "" : courseId);
        map.put("module", module == null ? "" : module);
        map.put("vid", videoId == null ? "" : videoId);
        HttpRequestUtil.sendRequest(context, TAG, App.apiHost + "/video/checkEvaluateAuditionClass", "是否已评价", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optInt("errcode") == 0) {
                    // The Boolean goes in msg.obj. An error code or a response that is not JSON
                    // sends no message, and no error listener is passed for a failed request.
                    handler.obtainMessage(4886, json.optBoolean("evaluated")).sendToTarget();
                }
            } catch (Exception e) {
                AppLogger.logWarn(TAG, String.valueOf(e));
            }
        }, null);
    }

    /** Reads where the user left this replay and sends message 4882 with it (ms, 0 for the start) in arg1. */
    public static void openRecord(Context context, Handler handler, String courseId, String module, String channelNumber) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", App.loadAccount(context).getUid());
        map.put("sessionid", App.loadAccount(context).getSessionid());
        map.put("type", module == null ? "" : module);
        map.put("courseid", courseId == null ? "" : courseId);
        map.put("code", channelNumber == null ? "" : channelNumber);
        HttpRequestUtil.sendRequest(context, TAG, App.apiHost + "/live/getlastplayposition", "获取用户观看最后的位置", map, response -> {
            try {
                JSONObject json = new JSONObject(response);
                // lastposition is read in seconds and sent in milliseconds, so 95 becomes 95000 in
                // arg1; an error code sends 0, and a response that is not JSON sends nothing.
                handler.obtainMessage(4882, json.optInt("errcode") == 0 ? json.optInt("lastposition") * 1000 : 0, 0).sendToTarget();
            } catch (Exception e) {
                AppLogger.logWarn(TAG, String.valueOf(e));
            }
        }, null);
    }
}
