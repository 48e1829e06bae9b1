/*
 * Reports notification opens to the backend and handles taps on notifications built by
 * DemoIntentService. onReceive acts only on intents whose extras carry action 10001, and it passes
 * the client id, message id and raw payload on to PushNextActivity.
 */
package com.prisavan.gtpush;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.prisavan.App;
import com.prisavan.activities.PushNextActivity;
import com.prisavan.utils.Logger;
import com.prisavan.utils.HttpRequestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "GetuiSdkDemo";

    /**
     * Posts channel, uid, client id, task id, content id and the current date to
     * /index/addOpenDayJGMsg; the log tag is the caller context's class name, and the reply is
     * handled like the uploads in DemoIntentService.
     */
    @SuppressLint("SimpleDateFormat")
    public static void reportNotificationOpen(Context context, String cid, String taskId, String contentId) {
        HashMap<String, String> map = new HashMap<>();
        // pt is the date as eight digits, year then month then day, in the device's default time
        // zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        String zdyztbm = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        map.put("market", App.channelName);
        map.put("userid", App.loadAccount(context).getUid());
        map.put("cid", cid);
        map.put("taskId", taskId);
        map.put("contentId", contentId);
        map.put("pt", zdyztbm);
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
        HttpRequestUtil.sendRequest(context, context.getClass().getSimpleName(), App.apiHost + "/index/addOpenDayJGMsg", "【其他】每日个推推送信息打开状态", map, listener, listener1);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the key is missing, so intents without the 10001 marker are
        // ignored.
        if (bundle != null && bundle.getInt("action") == 10001) {
            // A receiver context has no task of its own, so the activity needs
            // FLAG_ACTIVITY_NEW_TASK; the extras are renamed, with clientid becoming CLIENT_ID,
            // pid becoming MSG_ID and transmit_data becoming transmissionContent.
            Logger.info(TAG, "----- NotificationReceiver 通知栏点击 --> " + bundle.getString("transmit_data"));
            //在这里启动点击事件，然后在对应的activity接受值MSG_ID
            context.startActivity(new Intent(context, PushNextActivity.class).
                    putExtra("CLIENT_ID",bundle.getString("clientid"))
                    .putExtra("MSG_ID", bundle.getString("pid"))
                    .putExtra("transmissionContent",bundle.getString("transmit_data"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
