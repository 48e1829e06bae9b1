/*
 * Receives callbacks from the Getui push SDK and turns them into logging, server uploads and local
 * notifications. A new client id is written to a private file and, when an account uid is loaded,
 * posted to the backend. Arrived notifications and pass-through messages post the client id and
 * task id to another endpoint. A pass-through payload that parses as a JSON object with a "title"
 * key is shown as a notification whose tap broadcasts to NotificationReceiver, which reads the
 * extras keys set here. Command results are dispatched by action code to handlers that map result
 * codes to string resources for logging.
 */
package com.prisavan.gtpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.utils.Logger;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan_health.R;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Same value as NotificationReceiver's tag, so log output from both classes can be filtered
     * together.
     */
    private static final String TAG = "GetuiSdkDemo";

    /**
     * Posts a notification that, when tapped, broadcasts to NotificationReceiver with the payload,
     * client id and msgid as extras; it returns without posting if the notification service or the
     * context is null.
     */
    private void showNotification(Context context, String title, String content, String clientId, String msgid
            , String payload, String pid) {
        NotificationManager systemService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (systemService == null || context == null) {
            return;
        }
        // The current time cut to an int is both the notification id and the PendingIntent request
        // code, so each post gets its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite
        // the extras of earlier notifications still shown; two posts in the same millisecond share
        // the id, and the later one replaces the earlier.
        int notifyId = (int) System.currentTimeMillis();
        Intent mIntent = new Intent(context, NotificationReceiver.class);
        Bundle mBundle = new Bundle();
        // NotificationReceiver.onReceive acts only when it finds this marker, so both places must
        // change together.
        mBundle.putInt("action", 10001);
        mBundle.putString("transmit_data", payload);
        mBundle.putString("clientid", clientId);
        // The "pid" key carries the msgid argument, which onReceiveMessageData fills with the task
        // id; the receiver forwards it as MSG_ID.
        mBundle.putString("pid", msgid);
        mIntent.putExtras(mBundle);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, mIntent
                , PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder compat=null;
        // From Android O a notification must name a channel; the package name serves as both
        // channel id and visible name, and creating a channel that already exists keeps the
        // settings the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(),
                    NotificationManager.IMPORTANCE_DEFAULT);
            //  配置通知渠道的属性
            channel.enableVibration(true);//开启震动
            channel.enableLights(true);//开启闪光
            channel.setShowBadge(true);//显示角标气泡
            //  通过通知管理器来创建通知渠道
            systemService.createNotificationChannel(channel);
             compat = new NotificationCompat.Builder(context, getPackageName());
        } else {
             // Below O there are no channels, so the builder takes no channel id.
             compat = new NotificationCompat.Builder(context);
        }
        compat.setContentTitle(title);//标题
        compat.setContentText(content);//内容
        compat.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.applog));
        compat.setSmallIcon(R.drawable.applog);//图标
        compat.setAutoCancel(true);
        // -1 sets every default bit, so sound, vibration and lights all use the system defaults.
        compat.setDefaults(-1);
        compat.setContentIntent(pendingIntent);
        systemService.notify(notifyId, compat.build());
    }

    /**
     * 通知到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        // After logging, reports delivery; uploadPushTask sends nothing if the client id, task id
        // or account uid is empty.
        Logger.debug(TAG, "onNotificationMessageArrived -> "
                + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId()
                + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle()
                + "\ncontent = " + msg.getContent());
        //上传个推消息数据
        uploadPushTask(context, msg.getClientId(), msg.getTaskId());
    }

    /**
     * 通知点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        // After logging, reports the open through NotificationReceiver.reportNotificationOpen,
        // passing an empty string as its taskId parameter and the task id as its contentId
        // parameter.
        Logger.debug(TAG, "onNotificationMessageClicked -> "
                + "appid = " + msg.getAppid()
                + "\ntaskid = " + msg.getTaskId()
                + "\nmessageid = " + msg.getMessageId()
                + "\npkg = " + msg.getPkgName()
                + "\ncid = " + msg.getClientId()
                + "\ntitle = " + msg.getTitle()
                + "\ncontent = " + msg.getContent());

        //上传个推通知数据
        NotificationReceiver.reportNotificationOpen(context, msg.getClientId(), "", msg.getTaskId());

    }

    /**
     * 获取 Clientid（设备唯一标识）
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.warn(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        //保存cid
        if (!TextUtils.isEmpty(clientid)) {
            // Saving and uploading run only for a non-empty id, while createMessage below runs for
            // every id.
            saveClientId(clientid, context);//保存clientid
            uploadClientId(context, clientid);//上传到服务器
        }
        createMessage(clientid, 1);
    }

    /**
     * 命令回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Logger.debug(TAG, "onReceiveCommandResult -> " + cmdMessage);

        // Each action code selects the SDK message subclass it is cast to; a code not listed here
        // is only logged above.
        int action = cmdMessage.getAction();

        if (action == 10009) {
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10010) {
            handleBindAliasResult((BindAliasCmdMessage) cmdMessage);
        } else if (action == 10011) {
            handleUnBindAliasResult((UnBindAliasCmdMessage) cmdMessage);
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * 接收透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();
        // Feedback is sent for every pass-through message before the payload is checked, so it
        // goes out even when the payload is null; the returned boolean only drives the log line.
        boolean bret = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Logger.debug(TAG, "call sendFeedbackMessage = " + (bret ? "success" : "failed"));
        Logger.debug(TAG, "onReceiveMessageData1 -> " + "\nappid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkgName + "\ncid = " + cid);

        if (payload == null) {
            Logger.warn(TAG, "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            Logger.debug(TAG, "receiver payload = " + data);
            //上传个推消息数据
            uploadPushTask(context, msg.getClientId(), msg.getTaskId());
            createMessage(data, 0);
            try {
                // A payload that is not a JSON object ends in the catch below and shows nothing,
                // and JSON without "title" is silent too; for example {"title":"Hi","body":"x"}
                // shows title Hi and text x, while {"title":"Hi"} shows empty text because
                // optString yields "" for a missing key.
                JSONObject object = new JSONObject(data);
                if (object.has("title")) {
                    String title = object.optString("title");
                    String body = object.optString("body");
                    if (body == null) {
                        body = "";
                    }
                    // The task id is passed as the msgid argument and the message id as pid.
                    showNotification(context, title, body, cid, taskid, data,msg.getMessageId());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.debug(TAG, "----------------------------------------------------------------------------------------------");
    }

    /**
     * 接收 cid 在线状态
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Logger.debug(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 接收服务进程 pid
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.debug(TAG, "onReceiveServicePid -> " + pid);
    }

    /**
     * Overwrites clientId.txt in app-private storage with the id's bytes in the default charset;
     * on any exception the stack trace is printed and the completion log still runs.
     */
    public void saveClientId(String clientId, Context context) {
        try {
            FileOutputStream fos = context.openFileOutput("clientId.txt",
                    Context.MODE_PRIVATE);
            fos.write(clientId.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "保存完毕~");
    }


    /**
     * Maps the set-tag result code to a string resource for the log line, and unlisted codes keep
     * the unknown-exception text; Integer.valueOf throws NumberFormatException for a null or
     * non-numeric code, and that exception propagates out of onReceiveCommandResult.
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        int text = R.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.add_tag_success;
                break;

            case 20001:
                text = R.string.add_tag_error_count;
                break;

            case 20002:
                text = R.string.add_tag_error_frequency;
                break;

            case 20003:
                text = R.string.add_tag_error_repeat;
                break;

            case 20004:
                text = R.string.add_tag_error_unbind;
                break;

            case 20005:
                text = R.string.add_tag_unknown_exception;
                break;

            case 20006:
                text = R.string.add_tag_error_null;
                break;

            case 20008:
                text = R.string.add_tag_error_not_online;
                break;

            case 20009:
                text = R.string.add_tag_error_black_list;
                break;

            case 20010:
                text = R.string.add_tag_error_exceed;
                break;

            default:
                break;
        }

        Logger.debug(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Same scheme as handleSetTagResult for bind-alias codes; an unlisted code, such as 30004,
     * keeps the unknown-exception text.
     */
    private void handleBindAliasResult(BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        int text = R.string.bind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.bind_alias_success;
                break;
            case 30001:
                text = R.string.bind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.bind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.bind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.bind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.bind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.bind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.bind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Logger.debug(TAG, "bindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Follows handleBindAliasResult with the unbind_alias strings and the same set of codes.
     */
    private void handleUnBindAliasResult(UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();

        int text = R.string.unbind_alias_unknown_exception;
        switch (Integer.valueOf(code)) {
            case 0:
                text = R.string.unbind_alias_success;
                break;
            case 30001:
                text = R.string.unbind_alias_error_frequency;
                break;
            case 30002:
                text = R.string.unbind_alias_error_param_error;
                break;
            case 30003:
                text = R.string.unbind_alias_error_request_filter;
                break;
            case 30005:
                text = R.string.unbind_alias_error_cid_lost;
                break;
            case 30006:
                text = R.string.unbind_alias_error_connect_lost;
                break;
            case 30007:
                text = R.string.unbind_alias_error_alias_invalid;
                break;
            case 30008:
                text = R.string.unbind_alias_error_sn_invalid;
                break;
            default:
                break;
        }

        Logger.debug(TAG, "unbindAlias result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(text));
    }

    /**
     * Only logs the fields of the feedback receipt; nothing is stored or sent.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Logger.debug(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }


    // 消息只被构造，并未发送
    private void createMessage(String strNotifyText, int type) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = strNotifyText;
    }


    /**
     * Posts the client id with the channel name and account uid to /index/addCIDMsg; it is skipped
     * when the loaded uid is empty, so an id received before login is not uploaded by this path.
     */
    private void uploadClientId(Context context, String cid) {
        if (App.loadAccount(context).getUid().isEmpty()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channelName);
        map.put("userid", App.loadAccount(context).getUid());
        map.put("cid", cid);
        map.put("platform", "2");
        // The reply's errcode is read but not acted on; a non-JSON reply or one without errcode
        // only prints a stack trace, and the empty error listener drops network errors.
        Response.Listener<String> listener = s -> {
            try {
                // 仅解析返回码
                JSONObject jlist = new JSONObject(s);
                jlist.getInt("errcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener listener1 = volleyError -> {
        };
        HttpRequestUtil.sendRequest(context, TAG, App.apiHost + "/index/addCIDMsg", "【其他】添加个推信息", map, listener, listener1);
    }

    /**
     * Reports a received push for the logged-in user to /userInfo/addUserAppPush; a null or empty
     * client id or task id, or an empty uid, sends nothing. The uid goes under key "uid" here but
     * under "userid" in uploadClientId.
     */
    private void uploadPushTask(Context context, String cid, String taskid) {
        if (cid == null || cid.isEmpty() || taskid == null || taskid.isEmpty()) {
            return;
        }
        if (App.loadAccount(context).getUid().isEmpty()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("market", App.channelName);
        map.put("uid", App.loadAccount(context).getUid());
        map.put("taskid", taskid);
        map.put("cid", cid);
        // Response handling matches uploadClientId: errcode is read and discarded.
        Response.Listener<String> listener = s -> {
            try {
                // 仅解析返回码
                JSONObject jlist = new JSONObject(s);
                jlist.getInt("errcode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
        Response.ErrorListener listener1 = volleyError -> {
        };
        HttpRequestUtil.sendRequest(context, TAG, App.apiHost + "/userInfo/addUserAppPush", "添加用户个推信息", map, listener, listener1);
    }
}
