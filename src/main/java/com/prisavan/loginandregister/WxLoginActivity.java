/*
 * Drives WeChat sign-in for the login screen. A tap on the WeChat button, once the agreement box
 * is checked, sends an auth request through the WeChat SDK and starts a 500 ms poll for the
 * returned code. When the code appears, three HTTP calls run in a chain, each started from the
 * previous reply: the code is exchanged for an access token with openid and unionid, the token is
 * exchanged for nickname and avatar, and then a bind call goes to the app server. A bind reply
 * with errcode -1 opens the binding screen, while "ok" stores the account in encrypted preferences
 * and opens subject selection. A later handler message saves the chosen course and routes to the
 * main or user-info screen, and the screen also builds the clickable agreement text and, for some
 * packages, the SMS, password and one-key buttons.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.TextDialog;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import studyrecord.StudyRecordManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLoginActivity extends BaseActivity {

    /**
     * Static copy of the base wxApi, set in startWxAuth; bindThirdAccount reads it for the
     * weixin_version parameter, so it must be assigned before any bind request is built.
     */
    public static IWXAPI wxApi7;

    /**
     * These are filled step by step as the auth chain runs: openId and unionId come from the token
     * reply, and nickName and headImageUrl from the user-info reply.
     */
    private String unionId, nickName, headImageUrl, openId;

    /**
     * Created in onCreate after initViews; the click handler reads it, and clicks only arrive
     * after onCreate returns.
     */
    private CipherSharedPreferences prefs;
    /**
     * True when the launching intent carries isOnline, which makes initViews show the
     * signed-in-elsewhere dialog.
     */
    private boolean isOnline;
    // 微信登录来源
    public static String loginSource;
    // 微信登录按钮
    private View wxLoginButton;
    // 微信、app用户协议、提示等信息
    private TextView userptText;
    /**
     * Created only in setupLoginButtons, which is also the only place btn_3 gets the click
     * handler, so the one-key case never runs with it unset.
     */
    private OneKeyLoginHelper oneKeyLoginHelper;
    // 同意用户协议勾选框
    private CheckBox agreeCheckBox;

    // 轮询微信授权码，授权码由外部写入后继续登录流程
    private final Runnable checkLoginRunnable = new Runnable() {
        @Override
        public void run() {
            // Empty covers both the "" reset done in startWxAuth and a null code, so the loop
            // reschedules itself every 500 ms; e.g. runs happen at 0, 0.5, 1.0 and 1.5 s, so a
            // code set at 1.2 s is picked up by the run at 1.5 s.
            if (TextUtils.isEmpty(wxAuthCode)) {
                uiHandler.postDelayed(this, 500);
            } else {
                // The runnable is not reposted on this branch, so polling stops once the token
                // request starts.
                WxLoginActivity.this.requestWxAccessToken();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_wx_login_layout);
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        initViews();
        // showFirstOpenDialog receives these preferences, and the click handler later reads
        // isFirstOpen from the same store.
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        ShortMessageLoginActivity.showFirstOpenDialog(prefs, activityContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading dialog left from a bind request when the user returns to this screen,
        // e.g. from WeChat or the binding screen.
        dismissLoadingDialog();
    }

    /**
     * 初始化布局元素
     */
    private void initViews() {
        // Confirming only calls dismissLoadingDialog, so the user stays on this screen to sign in
        // again.
        if (isOnline) {
            final TextDialog dialog = TextDialog.create(activityContext);
            dialog.setTitleAndMessage(
                    "你的账号在别处登录了，要\n重新登录么？", "如非本人操作，请及时更改密码", Gravity.CENTER);
            dialog.setConfirmButton("我知道了", (dialog1, which) -> dismissLoadingDialog());
            dialog.show();
        }
        agreeCheckBox = findViewById(R.id.login_xieyi_check);
        userptText = findViewById(R.id.userpt_tv);
        wxLoginButton = findViewById(R.id.wxlogin_tv);
        String appName = "亿题库";
        String userPromptText = "登录代表同意亿题库《用户协议》和《隐私政策》。注：首次微信登录，需要绑定您的" + appName + "账号。";

        View bottomLayout = findViewById(R.id.bottom_layout);
        if (bottomLayout != null) {
            // For supported packages this also wires the SMS, password and one-key buttons to
            // loginClickHandler.
            if (MainActivity.isSupportedPackage()) {
                userPromptText = setupLoginButtons(bottomLayout) + "。注：首次微信登录，需要绑定您的学海平台账号";
            }
        }
        // The package checks pick the app name shown in the prompt; any other package keeps the
        // default name set above.
        if (MainActivity.isHealthPackageU()) {
            appName = "云题库";
        } else if (MainActivity.isHealthPackageS()) {
            appName = "提分王";
        } else if (MainActivity.isHealthPackageT()) {
            appName = "优题库";
        }
        userPromptText = "登录代表同意《用户协议》和《隐私政策》。注：首次微信登录，需要绑定您的" + appName + "账号。";

        // 定位协议文字位置
        int userAgreementPos = userPromptText.indexOf("用户协议") - 1;
        int privacyPolicyPos = userPromptText.indexOf("隐私政策") - 1;

        // 创建Spannable对象设置点击效果
        SpannableString ss = new SpannableString(userPromptText);
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openUserAgreement(activityContext);
            }
        };
        // The length of 6 counts one bracket, the four characters of the term, and the closing
        // bracket.
        ss.setSpan(userAgreementSpan, userAgreementPos, userAgreementPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ShortMessageLoginActivity.openPrivacyPolicy(activityContext);
            }
        };
        ss.setSpan(privacyPolicySpan, privacyPolicyPos, privacyPolicyPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置用户协议颜色
        UnderlineSpan userProtocolSpan = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));
                tp.setUnderlineText(false); // 设置下划线为 false
            }
        };
        ss.setSpan(userProtocolSpan, userAgreementPos, userAgreementPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置隐私政策颜色
        UnderlineSpan privacyPolicySpan2 = new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint tp) {
                tp.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));
                tp.setUnderlineText(false); // 设置下划线为 false
            }
        };
        ss.setSpan(privacyPolicySpan2, privacyPolicyPos, privacyPolicyPos + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        userptText.setText(ss);
        // Without LinkMovementMethod the ClickableSpans would receive no taps.
        userptText.setMovementMethod(LinkMovementMethod.getInstance());
        // loginClickHandler is a field declared later in the class, but field initializers run
        // during construction, before onCreate, so it is already non-null here.
        wxLoginButton.setOnClickListener(loginClickHandler);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // The fallback color is applied only when dark status bar text cannot be set.
        if (!LoginUtils.setStatusBarDarkFont(this, true)) {
            LoginUtils.setStatusBarColor(this, 1426063360);
        }
    }

    /**
     * 微信授权成功后，逻辑处理
     */
    public void requestWxAccessToken() {
        // Builds the WeChat OAuth code-for-token URL from the base class's appKey and appSecret
        // and the polled wxAuthCode.
        String url = App.wxApiHost + "/sns/oauth2/access_token?appid="
                + appKey + "&secret=" + appSecret + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        HttpRequestUtil.getString(activityContext, logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns "" for a missing key, so a reply without these fields
                        // still continues with empty openid and unionid.
                        final String accessToken = jsonObject.optString("access_token");
                        openId = jsonObject.optString("openid");
                        unionId = jsonObject.optString("unionid");
                        // The unionid is stored both through StudyRecordManager and under
                        // WX_unionid in encrypted preferences.
                        StudyRecordManager.getInstance().saveUnionId(activityContext, unionId);
                        CipherSharedPreferences.CipherEditor editor = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE).edit();
                        editor.putString("WX_unionid", unionId);
                        editor.apply();
                        // The next request is started from the UI handler after the fields above
                        // have been set.
                        uiHandler.post(() -> requestUserInfo(accessToken, openId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 只记录接口地址，不记录密钥和授权码
                    AppLogger.logInfo("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 发起微信授权登录
     */
    public void startWxAuth() {
        // Copies the shared wxApi into the static field before the request so the later steps of
        // the chain can use it.
        wxApi7 = wxApi;
        if (wxApi7.isWXAppInstalled()) {
            // Marks this flow as source "1", which bindThirdAccount sends to the server and stores
            // under source.
            loginSource = "1";
            isWxAuthing = true;
            // Clearing the old code makes the poll wait for a fresh one instead of reusing the
            // code from a previous login.
            wxAuthCode = "";
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            wxApi7.sendReq(req);
            // Removing pending runs first keeps a single poll loop running even if auth is started
            // again.
            uiHandler.removeCallbacks(checkLoginRunnable);
            uiHandler.post(checkLoginRunnable);
        } else {
            ToastUtils.makeText(activityContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
        }
    }

    private String setupLoginButtons(View bottomLayout) {

        oneKeyLoginHelper = new OneKeyLoginHelper(this);

        TextView btn1 = bottomLayout.findViewById(R.id.btn_1);
        TextView btn2 = bottomLayout.findViewById(R.id.btn_2);
        TextView btn3 = bottomLayout.findViewById(R.id.btn_3);
        ((ImageView) findViewById(R.id.wx_login_ic)).setImageResource(R.mipmap.applog);
        btn1.setText("短信登录");
        btn2.setText("密码登录");
        btn3.setText("一键登录");

        // 添加图标
        btn1.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.sms_login, 0, 0);
        btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);
        btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);

        btn1.setOnClickListener(loginClickHandler);
        btn2.setOnClickListener(loginClickHandler);
        btn3.setOnClickListener(loginClickHandler);
        return "登录代表同意「用户协议」 「隐私政策」";
    }

    private void requestUserInfo(final String accessToken, final String openId) {
        // The access token and openid come straight from the token reply.
        final String url = App.wxApiHost + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        HttpRequestUtil.getString(activityContext, logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws on a missing key, so a reply without headimgurl or
                        // nickname ends in the catch and the bind step never starts.
                        headImageUrl = jsonObject.getString("headimgurl");
                        nickName = jsonObject.getString("nickname");
                        StudyRecordManager.getInstance().saveWxUserInfo(activityContext, openId, nickName, headImageUrl);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // loginSource and unionId are read from fields at this point
                                // rather than passed along the chain.
                                bindThirdAccount(loginSource, openId, unionId, headImageUrl, nickName);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 只记录接口地址，不记录访问令牌
                    AppLogger.logInfo("返回字符串为空", url.substring(0, url.indexOf('?')));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * 微信登录后，绑定第三方信息
     */
    private void bindThirdAccount(final String source, final String openid, final String unionid, final String headimage, final String nick) {
        final CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // Shown before the request and dismissed in both the success and the error listener.
        showLoadingDialog("页面加载中，请稍候..", true);
        HashMap<String, String> params = CommonParamsUtil.getCommonParams(this);
        params.put("market", App.channelName);
        params.put("source", source);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headimage);
        // The nickname is sent as UTF-8 Base64 without line breaks, e.g. "Tom" becomes "VG9t".
        params.put("nickname", Base64.encodeToString(nick.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());
        // This reads the static wxApi7, which startWxAuth sets before the chain that leads here
        // can start.
        params.put("weixin_version", String.valueOf(wxApi7.getWXAppSupportAPI()));
        final String url = App.apiHost + "/bindThird/thirdauth";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【登录_注册】微信登录", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String errmsg = jsonObject.optString("errmsg");
                    // 当前微信未绑定账号时，跳转到绑定页面
                    if ("-1".equals(jsonObject.optString("errcode"))) {
                        Intent intent = new Intent(activityContext, BindingWxActivity.class);
                        intent.putExtra("openid", openid);
                        intent.putExtra("unionid", unionid);
                        intent.putExtra("headimgurl", headimage);
                        intent.putExtra("nick", nick);
                        startActivityForResult(intent, 0);
                    } else if ("ok".equals(errmsg)) {
                        // 登录成功，保存账号信息
                        Account account = new Gson().fromJson(jsonObject.toString(), Account.class);
                        App.saveAccount(activityContext, account);
                        CipherSharedPreferences.CipherEditor editor = prefs.edit();
                        // isPaused is reset, and its new value, false, is stored as isTryLogin.
                        App.isPaused = false;
                        editor.putBoolean("isTryLogin", App.isPaused);
                        editor.putBoolean("login_state", true);
                        editor.putBoolean("weixinlogin", true);
                        editor.putString("account_user", account.getUsername());
                        editor.putString("account_pwd", account.getPwd());
                        editor.putString("source", source);
                        editor.putString("openid", openid);
                        editor.putString("unionid", unionid);
                        editor.putBoolean("is_checked", true);
                        editor.putString("sessionid", account.getSessionid());
                        editor.putString("isNewRegister", account.getIsNewRegister());

                        // Only an isNewRegister of exactly "1" sets userSaleInfo, which
                        // onHandlerMessage later reads to choose the next screen.
                        if (account.getIsNewRegister() != null && account.getIsNewRegister().equals("1")){
                            editor.putBoolean("userSaleInfo", true);
                        }

                        editor.apply();
                        ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                    }else if(jsonObject.optInt("errcode")==40002){
                        ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                    }
                    else {
                        ToastUtils.makeText(activityContext, "跳转页面失败，错误码：" + errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                toastResource(R.string.network_error);
            }
        });
    }


    /**
     * 收到所选课程后保存，再进入首页或用户信息页
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        // Only message 1824 with a non-null obj is handled here; obj must be a HomeSelectCourse or
        // the cast throws, and other messages go to the base class.
        if (msg.what == 1824) {
            if (msg.obj != null) {
                HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                CipherSharedPreferences.CipherEditor editor = prefs.edit();
                // The course is stored as JSON under App_category before navigating.
                editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                editor.apply();
                // userSaleInfo is the flag bindThirdAccount sets for a new registration; true
                // opens ChooseUserMessageActivity with act=main, false opens MainActivity, and
                // both carry the course JSON.
                boolean userSaleInfo = prefs.getBoolean("userSaleInfo", false);
                if (userSaleInfo) {
                    Intent chooseUserMessageActivity = new Intent(activityContext, ChooseUserMessageActivity.class);
                    chooseUserMessageActivity.putExtra("act", "main");
                    chooseUserMessageActivity.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                    activityContext.startActivity(chooseUserMessageActivity);
                } else {
                    Intent mainIntent = new Intent(activityContext, MainActivity.class);
                    mainIntent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                    activityContext.startActivity(mainIntent);
                }
            }
        } else {
            super.onHandlerMessage(msg);
        }
    }

    private final ThrottledClickListener loginClickHandler = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Until isFirstOpen is false, every tap only shows the first-open dialog again; the
            // default true means an unset key also blocks login.
            if (prefs.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showFirstOpenDialog(prefs, activityContext);
                return;
            }
            switch (v.getId()) {
                case R.id.wxlogin_tv://微信登录
                    // The agreement box gates only WeChat login; the other buttons open their
                    // screens without checking it.
                    if (!agreeCheckBox.isChecked()) {
                        ToastUtils.makeText(activityContext, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                    } else {
                        startWxAuth();
                    }
                    break;
                case R.id.btn_1:
                    startActivity(new Intent(activityContext, ShortMessageLoginActivity.class));
                    break;
                case R.id.btn_2:
                    startActivity(new Intent(activityContext, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:
                    oneKeyLoginHelper.startOneKeyLogin();
                    break;
            }
        }
    };

}
