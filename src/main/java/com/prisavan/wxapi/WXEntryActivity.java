/*
 * Receives the results that the WeChat SDK sends back to the app, and closes itself after each
 * one. onCreate builds the API object and passes the launching intent to handleIntent, which calls
 * onReq or onResp. While authorization is in progress, responses go to onWxAuthResponse. Otherwise
 * a cancelled share shows a toast and subscribe-message results set ShareConfig.noticeId. A
 * confirmed subscription stores openId, reports the follow source to the app server, then gets an
 * access token, cached or newly requested, and sends a subscribe message to that openId.
 */
package com.prisavan.wxapi;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.ShareConfig;
import com.prisavan.activities.BaseActivity;
import com.prisavan.fragments.HomeFragment;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信分享回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi8;
    protected Context context;
    // 用户openId
    private String openId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化IWXAPI对象
        wxApi8 = WXAPIFactory.createWXAPI(this, appKey);
        // Set before handleIntent, because the callbacks and the background requests all use
        // context.
        context = this;
        // 处理从微信传来的intent
        wxApi8.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not processed; the activity just closes.
        finish();
    }

    /**
     * 接收微信的响应结果
     * 授权流程中交给授权处理，否则按返回码处理分享和订阅消息的结果
     *
     * @param baseResp 微信返回的响应
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // Checked first, so authorization responses never reach the share and subscribe handling
        // below.
        if (BaseActivity.isWxAuthing) {
            onWxAuthResponse(baseResp);
            finish();
            return;
        }
        switch (baseResp.errCode) {// 返回码
            case BaseResp.ErrCode.ERR_OK:// 0
                int type = baseResp.getType();
                if (type == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    // openId must be stored before reportFollowSource, because both the report and
                    // sendSubscribeMessage read this field.
                    openId = baseResp.openId;
                    String action = ((SubscribeMessage.Resp) baseResp).action;
                    // 消息订阅请求成功
                    if (action != null && action.contains("confirm")) {
                        // Only an action containing "confirm" sets 1; any other action, including
                        // null, sets 0.
                        ShareConfig.noticeId = 1;
                        reportFollowSource();
                    } else
                        ShareConfig.noticeId = 0;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// -2
                int type2 = baseResp.getType();
                // For a share, cancelling only shows a toast; for a subscribe request, cancelling
                // clears noticeId.
                if (type2 == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                    ToastUtils.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                else if (type2 == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    ShareConfig.noticeId = 0;
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// -4
                int type3 = baseResp.getType();
                if (type3 == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
                    ShareConfig.noticeId = 0;
                }
                break;
            default:
                break;
        }
        // Runs for every result code, including ones that fall to default.
        finish();
    }

    /**
     * 上报用户关注公众号来源，并发送订阅消息
     */
    private void reportFollowSource() {
        // This single-thread executor runs the report once; calling shutdown right after execute
        // lets the queued task finish and then ends the thread.
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor3 = new ScheduledThreadPoolExecutor(1);
        Runnable threadRunnable3 = () -> {
            HashMap<String, String> params = new HashMap<>(3);
            // The request parameters come from the stored account, the channel name, the home
            // course category and the openId saved in onResp.
            params.put("uid", App.loadAccount(context).getUid());
            params.put("sessionid", App.loadAccount(context).getSessionid());
            // 用户的来源
            params.put("market", App.channelName);
            // 课程分类
            params.put("categoryId", App.getInstance().homeCourses.getCategoryId() + "");
            // 公众号appId
            params.put("appId", appKey);
            // 用户openId
            params.put("openId", openId);
            String url = App.apiHost + "/userInfo/addUserGZHMasterId";
            HttpRequestUtil.sendRequest(context, logTag, url, "【首页】添加用户关注公众号来源", params, response -> {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // If errcode is missing, optInt returns 0, so that response counts as success.
                    if (jsonObject.optInt("errcode") == 0)
                        AppLogger.logInfo("VolleyHttpUtil", "\n----------------成功添加用户关注公众号来源！----------\n");
                    else {
                        toastResource(R.string.unknown_error);
                        AppLogger.logError("VolleyHttpUtil", "\n----------------添加用户关注公众号来源失败！----------\n");
                    }
                } catch (JSONException e) {
                    // A malformed response body is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }, error -> showNetworkError());
        };
        scheduledThreadPoolExecutor3.execute(threadRunnable3);
        scheduledThreadPoolExecutor3.shutdown();
        // Starts right away on the calling thread and does not wait for the report's result.
        fetchAccessToken();
    }

    /**
     * 获取微信接口调用凭证，缓存未过期时直接使用缓存
     */
    private void fetchAccessToken() {
        ScheduledThreadPoolExecutor tokenScheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        CipherSharedPreferences preferences = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE);
        String accessToken = preferences.getString("WX_access_token", "");
        // The cached value is expected as "token,lifetimeSeconds"; an empty or unrelated value
        // does not split into two parts and forces a new request.
        String[] accessTokenArray = accessToken.split(",");
        String accessTokenExpires = preferences.getString("WX_access_token_expires", "");
        // 距离上次获取的时间，换算为秒
        long diff = DateStringUtils.getMillisBetween(accessTokenExpires, DateStringUtils.currentDateTime()) / 1000;

        // diff is the number of seconds from the stored time until now. For a cached "abc,7200"
        // stored ten minutes ago, diff is 600; since 0 < 600 < 7200, the cached token is reused.
        if (accessTokenArray.length == 2 && !TextUtils.isEmpty(accessTokenArray[0]) && diff > 0 && diff < Long.valueOf(accessTokenArray[1]))
            sendSubscribeMessage(accessTokenArray[0]);
        else {
            Runnable threadRunnable2 = () -> {
                // The token request is built from appKey and appSecret; the success listener also
                // receives the URL and the preferences object.
                String url = App.wxApiHost + "/cgi-bin/token?grant_type=client_credential&appid=" + appKey + "&secret=" + appSecret;
                HttpRequestUtil.getString(context, logTag, url,
                        new AccessTokenListener(this, url, preferences),
                        new AccessTokenErrorListener(this)
                );
            };
            tokenScheduledThreadPoolExecutor.execute(threadRunnable2);
        }
        // When the cache is used, the executor never gets a task and is shut down unused.
        tokenScheduledThreadPoolExecutor.shutdown();
    }

    /**
     * 发送订阅消息
     */
    void sendSubscribeMessage(String wxAccessToken) {
        // Both openId and the token are required; if either is empty, nothing is sent.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(wxAccessToken)) {
            AppLogger.logError(logTag, "userOpenId 或 accessToken 不能为空~");
            return;
        }
        String url = App.wxApiHost + "/cgi-bin/message/template/subscribe?access_token=" + wxAccessToken;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("touser", openId); //用户openid
            // The template id is taken from the appId field.
            jsonObject.put("template_id", appId); //订阅消息模板ID
            jsonObject.put("url", ShareConfig.followUrl); //点击消息后的跳转地址
            jsonObject.put("scene", HomeFragment.fragmentCounter); //订阅场景值
            jsonObject.put("title", ShareConfig.followTitle);//消息标题

            JSONObject object = new JSONObject();
            object.put("value", ShareConfig.followTip);
            object.put("color", ShareConfig.textColor);
            JSONObject data = new JSONObject();
            data.put("content", object);
            jsonObject.put("data", data);
            HttpRequestUtil.requestJson(context, logTag, url, jsonObject, response -> {
                int errCode = response.optInt("errcode");
                // Success returns early, so errmsg is logged only for non-zero codes.
                switch (errCode) {
                    case 0:
                        return;
                    case 40001:
                        // 凭证失效，清除缓存后重新获取
                        CipherSharedPreferences.CipherEditor cipherEditor = new CipherSharedPreferences(context, null, Context.MODE_PRIVATE).edit();
                        // clear removes every entry in these preferences, not just the token keys,
                        // so fetchAccessToken then finds no cache and requests a new token.
                        cipherEditor.clear();
                        cipherEditor.apply();
                        fetchAccessToken();
                        break;
                    default:
                        ToastUtils.makeText(context, "系统繁忙，请稍候重试~", Toast.LENGTH_SHORT).show();
                        break;
                }
                AppLogger.logError("VolleyHttpUtil", response.optString("errmsg"));
            }, error -> showNetworkError());
        } catch (Exception e) {
            // Any failure while building the JSON body is only printed, and no request is sent.
            e.printStackTrace();
        }
    }
}
