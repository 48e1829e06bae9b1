/*
 * Binds a WeChat identity to the account passed in the launching intent, then saves that account
 * as logged in. Tapping the bind button sends a WeChat auth request and starts a 500 ms poll for
 * BaseActivity.wxAuthCode. Once a code appears, requestWxAccessToken exchanges it for a token,
 * openid and unionid; requestUserInfo then fetches the avatar and nickname, and bindWechatAccount
 * sends everything to the app server, each step handing off to the next through uiHandler. On
 * success, the login state is stored, and onHandlerMessage later routes a chosen course to either
 * ChooseUserMessageActivity or MainActivity.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import studyrecord.StudyRecordManager;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthBindingWxActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "source" parameter; set to "1" when the bind button starts WeChat auth.
     */
    private String loginType;
    private boolean isLoginAuth;
    /**
     * Account JSON from the intent; on a successful bind it is parsed into Account and stored as
     * the logged-in user.
     */
    private String accountJson;
    /**
     * Created only when the intent sets isLoginAuth; back navigation then starts its one-key
     * login.
     */
    private OneKeyLoginHelper wxAuthHelper;

    private Runnable pollCodeRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps polling every 500 ms while no code has arrived. onClick clears the code first,
            // so a stale code from an earlier attempt does not end the poll.
            if (TextUtils.isEmpty(BaseActivity.wxAuthCode)) {
                uiHandler.postDelayed(this, 500);
                return; // 终止本次任务的继续执行
            }

            requestWxAccessToken();
        }
    };

    /**
     * @Description: 界面上各个入口按钮的处理事件
     */
    private void setClickListeners() {
        findViewById(R.id.bd_wx_tv).setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
    }


    /**
     * 使用wxCode获取access_token
     */
    private void requestWxAccessToken() {
        setFullScreen(false);

        // 使用wxCode获取access_token的请求url
        String wxTokenUrl = App.wxApiHost + "/sns/oauth2/access_token?appid=" + BaseActivity.appKey + "&secret=" + BaseActivity.appSecret + "&code=" + BaseActivity.wxAuthCode + "&grant_type=authorization_code";
        // 使用请求url获得access_token
        HttpRequestUtil.getString(activityContext, logTag, wxTokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // 拿到access_token
                        String accessToken = jsonObject.optString("access_token");
                        // 拿到unionId
                        String unionId = jsonObject.optString("unionid");
                        // 保存unionId
                        StudyRecordManager.getInstance().saveUnionId(activityContext, unionId);
                        // Continues on the UI handler with the token, the openid and the same
                        // unionid.
                        uiHandler.post(() -> requestUserInfo(accessToken, jsonObject.optString("openid"), unionId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.logInfo("返回字符串为空", wxTokenUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }


    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    // 当调用返回键返回上一级窗口调用
    @Override
    public void onBackPressed() {
        // With isLoginAuth, leaving this screen first starts the one-key login flow, then finishes
        // as usual.
        if (wxAuthHelper != null) {
            wxAuthHelper.startOneKeyLogin();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bd_wx_tv:
                // 判断微信是否安装
                if (BaseActivity.wxApi.isWXAppInstalled()) {
                    // 拉起微信请求授权
                    loginType = "1";
                    // Marks auth as in progress and empties the shared code so the poll waits for
                    // a fresh one.
                    BaseActivity.isWxAuthing = true;
                    BaseActivity.wxAuthCode = "";
                    final SendAuth.Req req = new SendAuth.Req();
                    //应用授权作用域，snsapi_userinfo获取个人信息
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    BaseActivity.wxApi.sendReq(req);
                    // Removing the runnable first keeps repeated taps from running two polls at
                    // once.
                    uiHandler.removeCallbacks(pollCodeRunnable);
                    uiHandler.post(pollCodeRunnable);  // 开始轮询
                } else {
                    ToastUtils.makeText(activityContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.gobcak_iv:
                this.onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth_binding_wx);
        setClickListeners();
        readIntentExtras(getIntent());
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            accountJson = intent.getStringExtra("accountStr");
            isLoginAuth = intent.getBooleanExtra("isLoginAuth", false);
            if (isLoginAuth) {
                wxAuthHelper = new OneKeyLoginHelper(this);
            }
        }

    }

    /**
     * @Description: 用access_token请求获得用户信息
     */
    private void requestUserInfo(String access_token, String openId, String unionId) {
        // 根据上一步获取的access_token和openid获得用户信息的请求url
        String userInfoUrl = App.wxApiHost + "/sns/userinfo?access_token=" + access_token + "&openid=" + openId;
        // 请求用户信息
        HttpRequestUtil.getString(activityContext, logTag, userInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject userJsonObject = new JSONObject(response);
                        // Only headimgurl and nickname are taken from the profile; openid and
                        // unionid come from the token step.
                        uiHandler.post(() -> bindWechatAccount(loginType, openId, unionId, userJsonObject.optString("headimgurl"), userJsonObject.optString("nickname")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.logInfo("返回字符串为空", userInfoUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // Cleared as soon as the profile request is queued, not when it answers.
        BaseActivity.isWxAuthing = false;
    }

    /**
     * @Description: 绑定微信账号 - 将微信api返回的数据上传到服务器，绑定成功后保存登录信息
     */
    private void bindWechatAccount(String loginType, String openId, String unionId, String headImg, String nickname) {
        // 请求参数
        HashMap<String, String> params = CommonParamsUtil.getCommonParams(this);
        // Common params are extended with the WeChat ids, the profile data, and the uid and
        // sessionid of the currently stored account.
        params.put("source", loginType); // 请求来源
        params.put("openid", openId); // openId
        params.put("unionid", unionId); // unionId
        params.put("headimage", headImg); // 用户微信的图像
        params.put("uid", App.loadAccount(activityContext).getUid()); // uid
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("appid", BaseActivity.appKey);
        // The nickname is sent as UTF-8 Base64 without line breaks, so Chinese characters and
        // emoji travel as one plain parameter value.
        params.put("wx_nickname", Base64.encodeToString(nickname.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)); // 用户昵称
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIp());
        params.put("weixin_version", String.valueOf(BaseActivity.wxApi.getWXAppSupportAPI()));
        HttpRequestUtil.sendRequest(activityContext, logTag,
                App.apiHost + "/bindThird/bindingWXnuser", "【登录_注册】绑定帮考账号_无短信验证", params,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errcode = jsonObject.optInt("errcode");
                        // errcode 0 is success. 40003 shows the server message on its own; any
                        // other code prefixes that message with a bind-failure text.
                        if (errcode == 0) {
                            ToastUtils.makeText(activityContext, "绑定微信成功", Toast.LENGTH_LONG).show();
                            // The saved account is the one passed in accountJson, not data from
                            // this response.
                            Account account = new Gson().fromJson(accountJson, Account.class);
                            // 首选项本地化保存
                            CipherSharedPreferences preferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                            CipherSharedPreferences.CipherEditor editor = preferences.edit();
                            // login_state is the same key AdvertisementOneActivity reads from the
                            // default preferences to treat the user as logged in.
                            editor.putBoolean("login_state", true);
                            App.saveAccount(activityContext, account);
                            App.isPaused = false;
                            editor.putBoolean("isTryLogin", App.isPaused);
                            editor.putString("app_account", accountJson);
                            editor.putString("account_user", account.getUsername());
                            editor.putString("account_pwd", account.getPwd());
                            editor.putString("sessionid", account.getSessionid());
                            editor.putString("isNewRegister", account.getIsNewRegister());
                            // userSaleInfo is set only for new registrations ("1") and decides the
                            // route in onHandlerMessage.
                            if (account.getIsNewRegister() != null && account.getIsNewRegister().equals("1")) {
                                editor.putBoolean("userSaleInfo", true);
                            }
                            editor.apply();
                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        } else {
                            if (40003 == errcode) {
                                ToastUtils.makeText(activityContext, jsonObject.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(activityContext, "微信绑定失败，" + jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    // A network failure closes the loading dialog and shows the generic network
                    // error.
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Message 1824 carries a HomeSelectCourse. It is stored under App_category, the key
            // AdvertisementOneActivity also reads, before the next screen is chosen.
            case 1824:
                if (msg.obj != null) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    CipherSharedPreferences preferences = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);

                    CipherSharedPreferences.CipherEditor cipherEditor = preferences.edit();
                    cipherEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    cipherEditor.apply();

                    if (preferences.getBoolean("userSaleInfo", false)) {
                        // 新注册用户进入用于获取用户销售信息页
                        Intent i = new Intent(activityContext, ChooseUserMessageActivity.class);
                        i.putExtra("act", "main");
                        i.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(i);
                    } else {
                        // 否则直接进入首页
                        Intent i = new Intent(activityContext, MainActivity.class);
                        i.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(i);
                    }
                }
                break;
            default:
                // Other message codes fall through to BaseActivity's handling.
                super.onHandlerMessage(msg);
                break;
        }
    }

}
