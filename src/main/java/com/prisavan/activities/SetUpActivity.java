/*
 * Settings screen that loads the account's settings from the server and shows the masked phone
 * number, WeChat binding, email, cache size, video definition and question count. A single click
 * handler routes every row: clearing the cache works offline, and every other action first needs a
 * network connection. Binding WeChat is a chain that shares state in fields: onClick sends an
 * authorization request and starts wxLoginPollTask, which waits for BaseActivity.wxAuthCode, then
 * requestWechatAccessToken, fetchWechatUserInfo and bindWechatAccount run in turn, passing openId,
 * unionId, nickName and headImageUrl along. Logout, unbinding and saving the question count each
 * post to the server and update the views only when errcode is 0.
 */
package com.prisavan.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.bean.SetQuestionNumberData;
import com.prisavan.bean.SetUpInfo;
import com.prisavan.loginandregister.ChooseLoginModeActivity;
import com.prisavan.loginandregister.ShortMessageLoginActivity;
import com.prisavan.utils.CallDialogHelper;
import com.prisavan.utils.CacheManager;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.DateStringUtils;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.adapter.SetQuestionNumberAdapter;
import com.prisavan.activities.ExamUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpActivity extends BaseActivity implements OnClickListener {
    private TextView loginoutRl;
    private RelativeLayout modifyTelnumRl;
    private TextView telNumTv;
    private TextView textCacheSize;
    private RelativeLayout clearCacheRl;
    private RelativeLayout feedbookRl, destroyAccountRl, modifyPwdRl, definitionRl;
    private ImageView wxBindIv;
    private TextView definitionTv;
    private TextView wxNicknameTv;
    private String phoneNumber, nickName;
    private CipherSharedPreferences sharedPrefs;
    private Intent intent;
    private TextView versionTv;
    /**
     * Set from the server in getSettingInfo and flipped right away on a successful bind or unbind.
     * It decides whether tapping the WeChat icon opens the unbind dialog or starts a new
     * authorization.
     */
    private boolean isWxBound = false;
    /**
     * Tap counter for the version label. Starting at 0, taps one to three raise it to 3, and the
     * fourth tap opens HideActivity and resets it to 0.
     */
    private int i = 0;
    private TextView userProtocolTv;
    private TextView email_isbind;
    private String email;
    private TextView questionNumTv;
    /**
     * Held as a string and compared with string equality to mark the selected row in the
     * question-count dialog. It stays "20" until requestQuestionCount or saveQuestionNumber
     * replaces it.
     */
    private String questionNumber = "20";
    /**
     * Created on the first dialog opening and cleared and refilled on each later one, so the
     * adapter and the item listener always share this same list.
     */
    private List<SetQuestionNumberData> questionNumberList;
    private SetQuestionNumberAdapter questionNumberAdapter;
    /**
     * Filled from the token response in requestWechatAccessToken and passed on to
     * fetchWechatUserInfo.
     */
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_up_activity_layout);
        // initViews also calls requestQuestionCount, so the question count is fetched once per
        // creation, while the settings info is fetched on every resume.
        this.initViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume lets the screen show changes made in screens opened from it,
        // such as the profile or email editors.
        getSettingInfo();
    }

    /**
     * Asks the server to remove the WeChat binding, using source "1", the same value onClick gives
     * wxSource before binding. On success it switches the icon and flag at once, then refetches
     * the settings so the nickname label is rebuilt.
     */
    private void unbindWechat() {
        Map<String, String> mapparams = new HashMap<String, String>();
        mapparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        mapparams.put("uid", App.loadAccount(activityContext).getUid());
        mapparams.put("appId", appKey);
        mapparams.put("source", "1");
        String url = App.apiHost + "/setting/unBinding";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【设置】设置界面解绑第三方", mapparams,
                new Response.Listener<String>() {
                    @SuppressLint("UseCompatLoadingForDrawables")
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            // optInt returns 0 when errcode is absent, so a response without that
                            // key also takes the success branch. The same check is used by every
                            // request in this class.
                            if (data.optInt("errcode") == 0) {
                                ToastUtils.makeText(activityContext, "微信绑定解除成功", Toast.LENGTH_LONG).show();
                                wxBindIv.setImageDrawable(getResources().getDrawable(R.mipmap.wx_close));
                                isWxBound = false;
                                getSettingInfo();
                            } else {
                                ToastUtils.makeText(activityContext, "微信绑定解除失败", Toast.LENGTH_LONG).show();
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

    private void initViews() {
        // Logout later writes its login flags through this instance, so it must exist before any
        // click can reach logout.
        sharedPrefs = new CipherSharedPreferences(activityContext, null, MODE_PRIVATE);
        loginoutRl = (TextView) findViewById(R.id.loginout_rl);
        loginoutRl.setOnClickListener(this);
        definitionRl = (RelativeLayout) findViewById(R.id.definition_rl);
        definitionRl.setOnClickListener(this);
        email_isbind = findViewById(R.id.id_is_has_email);
        findViewById(R.id.id_change_email).setOnClickListener(this);
        definitionTv = (TextView) findViewById(R.id.definition_tv);
        modifyTelnumRl = (RelativeLayout) findViewById(R.id.modify_telnum_rl);
        telNumTv = (TextView) findViewById(R.id.telphone_num_tv);
        clearCacheRl = (RelativeLayout) findViewById(R.id.rl_clearcache);
        clearCacheRl.setOnClickListener(this);
        feedbookRl = (RelativeLayout) findViewById(R.id.feedbook_rl);
        destroyAccountRl = (RelativeLayout) findViewById(R.id.destroyAccount_rl);
        modifyPwdRl = (RelativeLayout) findViewById(R.id.modify_pwd_rl);
        wxNicknameTv = (TextView) findViewById(R.id.wx_bind_nickname_tv);
        wxBindIv = (ImageView) findViewById(R.id.wx_bind_iv);
        versionTv = (TextView) findViewById(R.id.version_tv);

        RelativeLayout id_question_number = (RelativeLayout) findViewById(R.id.id_question_number);
        questionNumTv = (TextView) findViewById(R.id.id_question_num);

        // getVersionName prefixes "V ", so a versionName of "3.2.1" is shown as "V 3.2.1".
        String versionName = getVersionName();
        versionTv.setText(versionName);
        versionTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a fourth tap the counter starts again at 0, so each further opening also
                // takes four taps.
                if (i < 3) {
                    i++;
                } else {
                    Intent wxWake = new Intent(activityContext, HideActivity.class);
                    startActivity(wxWake);
                    i = 0;
                }
            }
        });

        textCacheSize = (TextView) findViewById(R.id.text_cache_size);
        wxBindIv.setOnClickListener(this);
        feedbookRl.setOnClickListener(this);
        telNumTv.setOnClickListener(this);
        destroyAccountRl.setOnClickListener(this);
        modifyPwdRl.setOnClickListener(this);
        modifyTelnumRl.setOnClickListener(this);
        id_question_number.setOnClickListener(this);

        findViewById(R.id.rl_user_message).setOnClickListener(this);
        findViewById(R.id.rl_permissions).setOnClickListener(this);
        findViewById(R.id.rl_user_tip).setOnClickListener(this);
        findViewById(R.id.rl_sdk_tip).setOnClickListener(this);
        findViewById(R.id.rl_service_tel).setOnClickListener(this);

        // When WxFunctionUtil reports true for these arguments, both the WeChat binding row and
        // its divider are hidden, so the binding flow cannot be started from this screen.
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            findViewById(R.id.wx_bind_rl).setVisibility(View.GONE);
            findViewById(R.id.wx_bind_line_view).setVisibility(View.GONE);
        }

        //服务协议
        userProtocolTv = findViewById(R.id.userpt_tv);
        // Runs while the views are being built, so questionNumTv is already assigned when the
        // response arrives and sets its text.
        requestQuestionCount();
        try {
            // The span bounds come from indexOf and the label length. "服务协议" starts at 0 with
            // length 4, giving [0,4), and "隐私政策" starts at 7, giving [7,11). The " | " separator
            // between them stays plain, unclickable text.
            String contentWithQuotes = "服务协议 | 隐私政策";
            SpannableString spannableString = new SpannableString(contentWithQuotes);

            ClickableSpan clickableSpan11 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ShortMessageLoginActivity.openUserAgreement(activityContext);
                }
            };
            int startPos = contentWithQuotes.indexOf("服务协议");
            int endPos = startPos + "服务协议".length();
            spannableString.setSpan(clickableSpan11, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan12 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    ShortMessageLoginActivity.openPrivacyPolicy(activityContext);
                }
            };
            int startPos1 = contentWithQuotes.indexOf("隐私政策");
            int endPos1 = startPos1 + "隐私政策".length();
            spannableString.setSpan(clickableSpan12, startPos1, endPos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Added after the clickable span over the same range, so it restyles that link text
            // with the theme color and turns the underline off. The second label gets an identical
            // span below.
            UnderlineSpan underlineSpan11 = new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));
                    paint.setUnderlineText(false);
                }
            };
            spannableString.setSpan(underlineSpan11, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            UnderlineSpan underlineSpan12 = new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    paint.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));
                    paint.setUnderlineText(false);
                }
            };
            spannableString.setSpan(underlineSpan12, startPos1, endPos1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            userProtocolTv.setText(spannableString);
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpans,
            // and neither agreement would open.
            userProtocolTv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //微信授权轮询
    private Runnable wxLoginPollTask = new Runnable() {
        // Re-posts itself every 500 ms while BaseActivity.wxAuthCode is empty. onClick sets that
        // code to "" before sending the request, so only a code that arrives afterwards ends the
        // loop. Once a code is present it sets wxCodeReceived and starts the token exchange. Apart
        // from a non-empty code, the loop is only stopped by removeCallbacks in onClick.
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                uiHandler.postDelayed(this, 500);
            } else {
                wxCodeReceived = true;
                requestWechatAccessToken();
            }
        }
    };
    private String unionId;
    private String headImageUrl;
    /**
     * Static, set to "1" in onClick before authorization, and sent as the "source" parameter by
     * bindWechatAccount.
     */
    public static String wxSource;
    public boolean wxCodeReceived;
    /**
     * Static, created in onClick when binding starts. bindWechatAccount reads getWXAppSupportAPI
     * from it, so the binding step depends on onClick having run first.
     */
    public static IWXAPI wxApi5;

    /**
     * Exchanges the authorization code for an access token, using appKey, appSecret and the code
     * placed in BaseActivity.wxAuthCode. The loading indicator shown here is dismissed only by
     * bindWechatAccount's callbacks at the end of the chain.
     */
    private void requestWechatAccessToken() {
        showLoading(false);
        String authGetAccessToken = App.wxApiHost + "/sns/oauth2/access_token?appid="
                + appKey
                + "&secret="
                + appSecret
                + "&code="
                + wxAuthCode
                + "&grant_type=authorization_code";
        HttpRequestUtil.getString(activityContext, logTag, authGetAccessToken, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // getString throws JSONException when a key is missing. If access_token,
                        // openid or unionid is absent, the catch ends the chain and
                        // fetchWechatUserInfo is never called.
                        final String accessToken = obj.getString("access_token");
                        openId = obj.getString("openid");
                        unionId = obj.getString("unionid");
                        // The unionId is saved through ExamUtils before the profile request and
                        // before binding succeeds, and the field is also kept for
                        // bindWechatAccount.
                        ExamUtils.getInstance().saveUnionId(activityContext, unionId);

                        // Posting to uiHandler queues the next request on the handler's thread
                        // instead of starting it inside this callback.
                        uiHandler.post(() -> {
                            fetchWechatUserInfo(accessToken, openId);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // the request URL carries the app secret, so only its path is logged
                    AppLogger.logInfo("返回字符串为空", "https://api.weixin.qq.com/sns/oauth2/access_token");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

    }


    /**
     * Sends the session, uid and device id to the logout endpoint, showing a loading indicator
     * that is dismissed on either response.
     */
    private void logout() {
        Map<String, String> mapparams = new HashMap<String, String>();
        mapparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        mapparams.put("uid", App.loadAccount(activityContext).getUid());
        mapparams.put("uuid", App.getDeviceId(activityContext));
        showLoading(false);
        String url = App.apiHost + "/setting/logout";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【设置】退出登录", mapparams,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject data = new JSONObject(response);

                            if (data.optInt("errcode") == 0) {
                                // The login flags are reset and saved with apply(), which writes
                                // asynchronously, before the login chooser starts. App.isPaused is
                                // set false here, which lets updateSettingsView render again
                                // later.
                                CipherSharedPreferences.Editor ed = sharedPrefs.edit();
                                ed.putBoolean("login_state", false);
                                ed.putBoolean("weixinlogin", false);
                                App.isPaused = false;
                                ed.putBoolean("isOpenApp", true);
                                ed.putBoolean("isTryLogin", false);
                                ed.apply();
                                ToastUtils.makeText(activityContext, "退出成功", Toast.LENGTH_LONG).show();
                                // isFromLogout tells ChooseLoginModeActivity how it was reached.
                                // The chooser is started first, then App.finishAllActivities is
                                // called.
                                intent = new Intent(SetUpActivity.this, ChooseLoginModeActivity.class);
                                intent.putExtra("isFromLogout", true);
                                startActivity(intent);
                                App.finishAllActivities();
                            } else {
                                ToastUtils.makeText(activityContext, "退出失败", Toast.LENGTH_LONG).show();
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

    @Override
    public void onClick(View v) {
        // Cache clearing is handled before the network check because it only touches local
        // storage. Every other id goes through the inner switch only when NetworkUtils reports a
        // connection, and otherwise shows the network error toast.
        switch (v.getId()) {
            case R.id.rl_clearcache:
                showClearCacheDialog();
                break;
            default:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    switch (v.getId()) {
                        case R.id.loginout_rl:
                            showLogoutDialog();
                            break;

                        case R.id.feedbook_rl:
                            intent = new Intent(SetUpActivity.this, FeedbackActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.destroyAccount_rl:
                            intent = new Intent(SetUpActivity.this, DestroyAccountActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.modify_pwd_rl:
                            intent = new Intent(SetUpActivity.this, ModifyPassWordActivity.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            startActivity(intent);
                            break;

                        case R.id.definition_rl:
                            showQualityDialog();
                            break;
                        case R.id.wx_bind_iv:
                            // An already-bound account gets the unbind confirmation dialog.
                            // Otherwise a fresh authorization starts, provided the WeChat app is
                            // installed.
                            if (isWxBound) {
                                showUnbindWechatDialog();
                            } else {
                                // A new IWXAPI is created and registered under appKey on every
                                // tap. It is stored in the static field that bindWechatAccount
                                // later reads.
                                wxApi5 = WXAPIFactory.createWXAPI(activityContext, appKey, true);
                                wxApi5.registerApp(appKey);
                                if (wxApi5.isWXAppInstalled()) {
                                    wxSource = "1";
                                    // Sets BaseActivity's shared flag and clears its code. The
                                    // poll task treats a non-empty wxAuthCode as the sign that
                                    // authorization finished, so the code must be cleared before
                                    // polling starts.
                                    BaseActivity.isWxAuthing = true;
                                    BaseActivity.wxAuthCode = "";

                                    SendAuth.Req req6 = new SendAuth.Req();
                                    // The snsapi_userinfo scope is requested because
                                    // fetchWechatUserInfo later reads the nickname and avatar with
                                    // the resulting token.
                                    req6.scope = "snsapi_userinfo";
                                    req6.state = "wechat_sdk_demo";
                                    wxApi5.sendReq(req6);
                                    // Removing pending callbacks before posting keeps repeated
                                    // taps from running several polling loops at once.
                                    uiHandler.removeCallbacks(wxLoginPollTask);
                                    uiHandler.post(wxLoginPollTask);
                                } else {
                                    ToastUtils.makeText(activityContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                                }
                            }

                            break;
                        case R.id.rl_user_message:
                            intent = new Intent(SetUpActivity.this, ModifyMyDataActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.rl_user_tip:  //用户协议
                            startActivity(new Intent(activityContext, RegistrationAgreementActivity.class).putExtra("isUserRpt", false).putExtra("isUserTip", true));
                            break;
                        case R.id.rl_sdk_tip: //sdk信息分享
                            startActivity(new Intent(activityContext, RegistrationAgreementActivity.class).putExtra("isUserRpt", false).putExtra("isSDKTip", true));
                            break;
                        case R.id.rl_service_tel:  //客服电话
                            new CallDialogHelper().showCallDialog(this);
                            break;
                        case R.id.rl_permissions: //权限管理
                            intent = new Intent(SetUpActivity.this, RightsManagementActivity.class);
                            startActivity(intent);
                            break;
                        case R.id.id_change_email: //更换邮箱
                            intent = new Intent(this, SetEmailActivity.class);
                            // The current address is passed only when the label holds a real
                            // email. The "未绑定" placeholder set by updateSettingsView, or an empty
                            // label, opens SetEmailActivity with no email extra.
                            if (!email_isbind.getText().toString().trim().isEmpty() && !email_isbind.getText().toString().trim().equals("未绑定")) {
                                intent.putExtra("email", email_isbind.getText().toString().trim());
                            }
                            startActivity(intent);
                            break;
                        case R.id.id_question_number: //刷题数量
                            showQuestionNumberDialog();
                            break;
                    }
                } else {
                    toastResource(R.string.network_error);
                }
        }
    }

    /**
     * Bottom-aligned confirmation dialog whose window is sized to the full display width and
     * height, and which can be cancelled by touching outside or pressing back.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        View popView = LayoutInflater.from(activityContext).inflate(R.layout.act_logout_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp1 = window.getAttributes();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp1.height = d.getHeight();
        lp1.width = d.getWidth();
        window.setAttributes(lp1);
        View determineTv = popView.findViewById(R.id.dial_phone_tv);
        determineTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // logout() only queues the request. The App flags below are set, and the dialog is
                // dismissed, before the server has answered.
                logout();
                App.isAutoLogin = true;
                App.isSoundOn = true;
                App.isInitialized = false;
                dialog.dismiss();

            }
        });
        View cancelTv = popView.findViewById(R.id.cancel_tv);
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        dialog.show();
    }

    /**
     * Centered dialog that is full width and wraps its content in height.
     */
    private void showClearCacheDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_clean_app, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        View clean_app_cancle = popView.findViewById(R.id.clean_app_cancle);
        clean_app_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        View clean_app_sure = popView.findViewById(R.id.clean_app_sure);
        clean_app_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, the size is measured again and shown. Any exception is only
                // printed, and the dialog is dismissed in every case.
                try {
                    CacheManager.clearCache(activityContext);
                    String cacheSize = CacheManager.getCacheSize(activityContext);
                    textCacheSize.setText(cacheSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        dialog.show();
    }

    @Override
    public void initStatusBar() {
        super.initStatusBar();

    }

    /**
     * Reads the saved question count. On success with a "num" key, it stores the value and shows
     * it with the "道" suffix, so "30" becomes "30道". Without "num", both the default "20" and the
     * label stay unchanged. A non-zero errcode shows the server's errmsg in a dialog.
     */
    public void requestQuestionCount() {
        Map<String, String> mapparams = new HashMap<String, String>();
        mapparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        mapparams.put("uid", App.loadAccount(activityContext).getUid());
        String url = App.apiHost + "/study/getBrushQuestionNum";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【考试与课程】获取刷题数量", mapparams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject data = new JSONObject(response);
                            if (data.optInt("errcode") == 0) {
                                if (data.has("num")) {
                                    questionNumber = data.optString("num");
                                    String questionConntent = questionNumber + "道";
                                    questionNumTv.setText(questionConntent);
                                }
                            } else {
                                String errmsg = data.optString("errmsg");
                                showMessageDialog(errmsg);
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
     * Fetches the account settings, maps the "info" object into SetUpInfo with Gson, and copies
     * phone, binding flag, nickname and email into fields before rendering. updateSettingsView
     * reads nickName and email from those fields, so they must be assigned before the call, as
     * they are here. A non-zero errcode leaves the screen unchanged.
     */
    public void getSettingInfo() {
        Map<String, String> mapparams = new HashMap<String, String>();
        mapparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        mapparams.put("uid", App.loadAccount(activityContext).getUid());
        String url = App.apiHost + "/setting/getSettingInfo";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【设置】获取设置界面手机号", mapparams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.optInt("errcode") == 0) {
                                JSONObject dataJosn = data.optJSONObject("info");
                                Gson gson = new Gson();
                                SetUpInfo dateInfos = gson.fromJson(dataJosn.toString(), SetUpInfo.class);
                                phoneNumber = dateInfos.getTelNum();
                                isWxBound = dateInfos.isIsBind();
                                nickName = dateInfos.getNickName();
                                email = dateInfos.getEmail();
                                updateSettingsView(phoneNumber, isWxBound);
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
     * Reads versionName for this package from PackageManager with no flags and returns it with a
     * "V " prefix.
     */
    public String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "V " + packageInfo.versionName;
    }

    /**
     * 展示 设置 界面 数据
     */
    private void updateSettingsView(final String phoneNumber, final boolean isBinding) {
        // While App.isPaused is true, the whole refresh is skipped and every view keeps its
        // previous content.
        if (App.isPaused) {
            return;
        }
        telNumTv.setText(DateStringUtils.maskPhone(phoneNumber, 4));
        if (isBinding) {
            // nickName comes from the settings info. fetchWechatUserInfo may also overwrite it
            // before the refresh that follows a bind.
            wxNicknameTv.setText("微信号(" + nickName + ")");
            wxBindIv.setImageDrawable(ContextCompat.getDrawable(activityContext, R.mipmap.wx_open));

        } else {
            wxNicknameTv.setText("微信号");
            wxBindIv.setImageDrawable(ContextCompat.getDrawable(activityContext, R.mipmap.wx_close));

        }
        //获取缓存大小
        try {
            // Cache size is measured again on every settings refresh. A failure is only printed
            // and leaves the previous text.
            String cacheSize = CacheManager.getCacheSize(activityContext);
            textCacheSize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The stored definition code maps to a label: "ld" to 普清, "sd" to 标清, "hd" to 高清. Any
        // other value leaves definitionTv as it was. showQualityDialog writes these same three
        // codes.
        switch (ExamUtils.getInstance().getVideoDefinition(activityContext)) {
            case "ld":
                definitionTv.setText("普清");
                break;
            case "sd":
                definitionTv.setText("标清");
                break;
            case "hd":
                definitionTv.setText("高清");
                break;
        }

        if (email != null && !email.isEmpty() && email.length() > 5) {
            email_isbind.setText(email);
            email_isbind.setTextColor(getResources().getColor(R.color.g2e2e2e));
        } else {
            email_isbind.setText("未绑定");
            email_isbind.setTextColor(getResources().getColor(R.color.g888888));
        }

    }

    /**
     * 清晰度
     */
    private void showQualityDialog() {
        // Bottom-aligned, full-width sheet with three definition options. The current choice is
        // read from definitionTv's text, not from storage.
        Dialog builderSignDia = new Dialog(SetUpActivity.this, R.style.dialog_style);
        View orderInViewSignDia = LayoutInflater.from(this).inflate(R.layout.com_definition_popw_layout, null);
        Window window = builderSignDia.getWindow();
        window.setGravity(Gravity.BOTTOM);
        builderSignDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        TextView puqing_tv = orderInViewSignDia.findViewById(R.id.puqing_tv);
        TextView biaoqing_tv = orderInViewSignDia.findViewById(R.id.biaoqing_tv);
        TextView gaoqing_tv = orderInViewSignDia.findViewById(R.id.gaoqing_tv);
        // Each option updates the label and saves its code through ExamUtils. The label and the
        // stored value always change together, which keeps showQualityDialog's highlight and
        // updateSettingsView's mapping consistent.
        puqing_tv.setOnClickListener(v -> {
            definitionTv.setText("普清");
            ExamUtils.getInstance().saveVideoDefinition(activityContext, "ld");
            builderSignDia.dismiss();
        });
        biaoqing_tv.setOnClickListener(v -> {
            definitionTv.setText("标清");
            ExamUtils.getInstance().saveVideoDefinition(activityContext, "sd");
            builderSignDia.dismiss();
        });
        gaoqing_tv.setOnClickListener(v -> {
            definitionTv.setText("高清");
            ExamUtils.getInstance().saveVideoDefinition(activityContext, "hd");
            builderSignDia.dismiss();

        });
        orderInViewSignDia.findViewById(R.id.cancel_tv).setOnClickListener(v -> builderSignDia.dismiss());
        // All three options are reset to the default color first, so exactly one is highlighted.
        // An unrecognised label falls into the default case and highlights 普清.
        puqing_tv.setTextColor(getResources().getColor(R.color.g222222));
        biaoqing_tv.setTextColor(getResources().getColor(R.color.g222222));
        gaoqing_tv.setTextColor(getResources().getColor(R.color.g222222));

        switch (definitionTv.getText().toString()) {
            case "标清":
                biaoqing_tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "高清":
                gaoqing_tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
            case "普清":
            default:
                puqing_tv.setTextColor(getResources().getColor(R.color.theme_bar_title));
                break;
        }
        builderSignDia.setContentView(orderInViewSignDia);
        builderSignDia.show();
    }

    /**
     * Shows the fixed counts 5 to 60, marking the one equal to questionNumber. A server value
     * outside that set, such as "25", leaves no row marked.
     */
    private void showQuestionNumberDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        View popView = LayoutInflater.from(activityContext).inflate(R.layout.activity_set_question_number, null);
        ListView idList = popView.findViewById(R.id.id_list);
        if (questionNumberList == null) {
            questionNumberList = new ArrayList<>();
        } else {
            questionNumberList.clear();
        }

        questionNumberList.add(new SetQuestionNumberData("5", questionNumber.equals("5")));
        questionNumberList.add(new SetQuestionNumberData("10", questionNumber.equals("10")));
        questionNumberList.add(new SetQuestionNumberData("20", questionNumber.equals("20")));
        questionNumberList.add(new SetQuestionNumberData("30", questionNumber.equals("30")));
        questionNumberList.add(new SetQuestionNumberData("40", questionNumber.equals("40")));
        questionNumberList.add(new SetQuestionNumberData("50", questionNumber.equals("50")));
        questionNumberList.add(new SetQuestionNumberData("60", questionNumber.equals("60")));

        // The list was filled just above, so this condition holds on every opening and the adapter
        // and listener are always attached.
        if (questionNumberList != null && questionNumberList.size() != 0) {
            questionNumberAdapter = new SetQuestionNumberAdapter(this, questionNumberList);
            idList.setAdapter(questionNumberAdapter);

            idList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single selection: only the tapped row is marked, the adapter is given the
                    // updated list, and the save request is sent. questionNumber and the label
                    // change only after the server accepts the value.
                    for (int i = 0; i < questionNumberList.size(); i++) {
                        if (i == position) {
                            questionNumberList.get(i).setChoose(true);
                        } else {
                            questionNumberList.get(i).setChoose(false);
                        }
                    }
                    if (questionNumberAdapter != null) {
                        questionNumberAdapter.setItems(questionNumberList);
                    }

                    saveQuestionNumber(questionNumberList.get(position).getTitle(), dialog);

                }
            });
        }
        dialog.setContentView(popView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // The window is configured after show(). Its background is cleared, then the gravity is
        // set to the bottom and the width to the display width, and finally a solid grey
        // background is set.
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            lp.width = display.getWidth();  //设置宽度
            window.setAttributes(lp);

            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#656565")));
        }

    }

    /**
     * Posts the chosen count with a loading indicator. On errcode 0 it updates questionNumber and
     * the "N道" label and closes the dialog if it is still showing. On any other errcode it shows
     * errmsg and leaves the dialog open, with the tapped row still marked.
     */
    public void saveQuestionNumber(String questionnumber, Dialog dialog) {
        Map<String, String> mapparams = new HashMap<>();
        mapparams.put("sessionid", App.loadAccount(activityContext).getSessionid());
        mapparams.put("uid", App.loadAccount(activityContext).getUid());
        mapparams.put("questionnumber", questionnumber);
        showLoading(true);
        String url = App.apiHost + "/study/SaveSetBrushQuenum";
        HttpRequestUtil.sendRequest(activityContext, logTag, url, "【考试与课程】设置刷题数量接口", mapparams,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissLoadingDialog();
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.optInt("errcode") == 0) {
                                ToastUtils.makeText(activityContext, "更改成功", Toast.LENGTH_SHORT).show();
                                questionNumber = questionnumber;
                                String questionConntent = questionnumber + "道";
                                questionNumTv.setText(questionConntent);

                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                String errmsg = data.optString("errmsg");
                                showMessageDialog(errmsg);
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

    //获取微信信息
    private void fetchWechatUserInfo(final String accessToken, final String openid) {
        // Second step of binding: reads the WeChat profile with the access token and openid,
        // stores the avatar URL and nickname in fields, then queues bindWechatAccount with
        // wxSource and the unionId saved by the previous step. A missing key ends the chain in the
        // catch.
        String authGetUserInfo = App.wxApiHost + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
        HttpRequestUtil.getString(activityContext, logTag, authGetUserInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        headImageUrl = obj.getString("headimgurl");
                        nickName = obj.getString("nickname");
                        uiHandler.post(() -> {
                            bindWechatAccount(wxSource, openid, unionId, headImageUrl, nickName);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // the request URL carries the access token, so only its path is logged
                    AppLogger.logInfo("返回字符串为空", "https://api.weixin.qq.com/sns/userinfo");

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // This runs as soon as the profile request is queued, so isWxAuthing is already false
        // while the profile and bind requests are still pending.
        BaseActivity.isWxAuthing = false;
    }

    //绑定微信账号
    private void bindWechatAccount(final String source, final String openid, final String unionid, final String headImage, final String wx_nikeName) {

        // The empty map is replaced by the common parameters from CommonParamsUtil, and the
        // binding fields are added on top of them.
        Map<String, String> params = new HashMap<>();
        params = CommonParamsUtil.commonParams(this);
        params.put("source", source);
        params.put("openid", openid);
        params.put("unionid", unionid);
        params.put("headimage", headImage);
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("appid", appKey);
        // The nickname is sent as UTF-8 bytes in Base64 with NO_WRAP, so no line breaks are added.
        // "ab" is sent as "YWI=".
        String encodeToString = Base64.encodeToString(wx_nikeName.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        params.put("wx_nickname", encodeToString);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getLocalIp());
        // Reads the static wxApi5 set in onClick, so this depends on onClick having created it in
        // this process.
        params.put("weixin_version", String.valueOf(wxApi5.getWXAppSupportAPI()));

        String url2 = App.apiHost + "/bindThird/bindingWXnuser";
        HttpRequestUtil.sendRequest(activityContext, logTag, url2, "【登录_注册】绑定帮考账号_无短信验证", params,
                new Response.Listener<String>() {
                    @SuppressLint("UseCompatLoadingForDrawables")
                    @Override
                    public void onResponse(String response) {
                        // Dismisses the loading indicator shown in requestWechatAccessToken,
                        // ending the binding chain either way.
                        dismissLoadingDialog();
                        try {
                            JSONObject data = new JSONObject(response);
                            int errcode = data.optInt("errcode");
                            // On success the icon and flag switch at once, and getSettingInfo
                            // reloads the nickname from the server.
                            if (errcode == 0) {
                                wxBindIv.setImageDrawable(getResources().getDrawable(R.mipmap.wx_open));
                                ToastUtils.makeText(activityContext, "绑定微信成功", Toast.LENGTH_LONG).show();
                                isWxBound = true;
                                getSettingInfo();
                            } else if (40003 == errcode) {
                                ToastUtils.makeText(activityContext, data.optString("errmsg"), Toast.LENGTH_SHORT).show();
                            } else {
                                ToastUtils.makeText(activityContext, "微信绑定失败，" + data.optString("errmsg"), Toast.LENGTH_LONG).show();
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

    //解绑弹窗
    private void showUnbindWechatDialog() {
        // Bottom-aligned, full-width confirmation. Confirm queues unbindWechat and dismisses right
        // away, so the result is reported only by that method's toasts.
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        View popView = LayoutInflater.from(this).inflate(R.layout.act_unbind_wechat_dialog, null);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowParams);
        TextView determineTv = popView.findViewById(R.id.dial_phone_tv);

        TextView cancelTv = popView.findViewById(R.id.cancel_tv);
        determineTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                unbindWechat();
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        dialog.show();
    }
}
