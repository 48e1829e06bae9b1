/*
 * Runs the account-and-password login screen and its other sign-in routes: password login, a trial
 * login by device, a WeChat authorization chain, and links to the SMS and one-key login screens.
 * Two text watchers copy the username and password boxes into fields and switch which login button
 * is shown, and one throttled click listener handles every tap. A password login posts to
 * applogin, saves the account in encrypted preferences, then fetches the profile and opens subject
 * selection. The WeChat route polls for an authorization code, exchanges it for a token, reads the
 * WeChat profile and binds it on the server. A message with what 1824 carrying a HomeSelectCourse
 * then opens the main screen or the sales-info screen.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.model.Md5Utils;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.CryptoUtils;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.TimeUtils;
import com.prisavan.utils.WxFunctionUtil;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import studyrecord.StudyRecordManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state lives in fields. username and password track the inputs, account holds the latest
 * server account, and prefs is the encrypted store that every login path writes. wxApi,
 * wxAuthCode, appKey, appSecret, uiHandler, logTag and activityContext are inherited.
 */
public class PassWordLoginActivity extends BaseActivity {

    /**
     * loginOkBtn and loginNoBtn share one slot, and updateLoginButtons shows exactly one of them
     * at a time.
     */
    private TextView loginNoBtn, loginOkBtn, loginMessageTv, tryTv, forgetPwdTv, userPtTv;

    private LinearLayout centerView;
    private ImageView clearUsernameIv, clearPwdIv, showPwdIv, closePwdIv, wxLoginIv, goBackIv;
    /**
     * Created in onCreate before initViews, which reads the remembered account_user from it. Every
     * click first checks its isFirstOpen flag.
     */
    private CipherSharedPreferences prefs;

    /**
     * Replaced by the parsed server response after a password or trial login. requestUserInfo
     * reads its sessionid and uid, so loginWithPassword must fill it before that call.
     */
    private Account account = new Account();

    private EditText usernameEt, passwordEt;
    /**
     * username and password are refreshed by the text watchers. phone and shortMsgTel come from
     * the launching intent extras telphone and ShortMsgTel and prefill the username box.
     */
    private String username, password, phone, shortMsgTel;

    /**
     * Created only in showWxLoginLayout, so it stays null when that layout is not shown.
     * loginWithPassword checks for null before closing its page.
     */
    private OneKeyLoginHelper authHelper;

    /**
     * Starts as the bottom checkbox, and showWxLoginLayout switches it to the center checkbox.
     * Every agreement check reads whichever box is current.
     */
    private CheckBox agreeCheck;

    /**
     * The handler is built during construction on the main thread, so messages sent from a
     * background thread, as autoLogin does, still run on the UI thread. What 0 runs autoLogin, 1
     * reveals the trial link, and 2 restarts this screen by starting a fresh instance and
     * finishing the current one.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    autoLogin();
                    break;

                case 1:
                    // Rechecks the flag when the message is delivered, so the link appears only if
                    // loadOpenBanner set it.
                    if (App.isSynced) {
                        tryTv.setVisibility(View.VISIBLE);
                    }
                    break;

                case 2:
                    Intent intent = new Intent(activityContext, PassWordLoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }

    };

    /**
     * Tracks the username box. It hides the clear icon as soon as the text becomes empty and shows
     * it again when text is present, then copies the text into username and refreshes the login
     * buttons.
     */
    TextWatcher usernameWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Stored here because the platform calls onTextChanged before afterTextChanged for
            // each edit, so lastText is already set when afterTextChanged reads it.
            lastText = s;
            if (s == null || s.length() == 0) {
                clearUsernameIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }


        @Override
        public void afterTextChanged(Editable s) {
            if (lastText.length() > 0) {
                clearUsernameIv.setVisibility(View.VISIBLE);
            }
            // The login tap and the forget-password link read this field, not the view.
            username = usernameEt.getText().toString();
            updateLoginButtons();
        }
    };

    /**
     * Shows the clear-password icon for any non-empty text, even a single character, and hides it
     * when the box is emptied. It then copies the text into password and re-evaluates the login
     * buttons.
     */
    TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                clearPwdIv.setVisibility(View.VISIBLE);
            } else {
                clearPwdIv.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            password = passwordEt.getText().toString();
            updateLoginButtons();
        }
    };

    private String openId, unionId, headImgUrl, nickName;

    /**
     * Static, so the value set on the WeChat tap is still there when fetchWxUserInfo forwards it
     * to bindWxAccount as the source parameter. "1" is the only value assigned here.
     */
    public static String thirdPartyType;

    /**
     * Reschedules itself on handler every 500 ms while wxAuthCode is empty. The first time it
     * finds a code, it stops rescheduling and starts the token exchange. wxAuthCode is cleared
     * before each authorization request, so a code left from an earlier attempt cannot end the
     * wait.
     */
    private Runnable pollWxCodeRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(wxAuthCode)) {
                handler.postDelayed(this, 500);
            } else {
                requestWxAccessToken();
            }
        }
    };

    /**
     * Every tap comes here. While the isFirstOpen preference is still true, which is also its
     * value when unset, no action runs and the first-open dialog is shown instead. Each button
     * therefore works only once that flag is false.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (prefs.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showFirstOpenDialog(prefs, activityContext);
            } else {
                switch (v.getId()) {
                    case R.id.wxlogin_iv: // 微信登录图标监听

                        // The agreement box gates WeChat login, password login and trial login
                        // alike. Each shows the same toast and returns without doing anything
                        // else.
                        if (!agreeCheck.isChecked()) {
                            //协议
                            ToastUtils.makeText(activityContext,
                                    "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // When WeChat is installed, this marks the source as "1", resets the code,
                        // sends an authorization request with the userinfo scope and starts
                        // polling. Earlier polling callbacks are removed first, so repeated taps
                        // do not run several loops at once.
                        if (wxApi.isWXAppInstalled()) {
                            thirdPartyType = "1";
                            isWxAuthing = true;
                            wxAuthCode = "";
                            SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = "wechat_sdk_demo";
                            wxApi.sendReq(req);
                            // 轮询等待微信授权回调写入的 code
                            handler.removeCallbacks(pollWxCodeRunnable);
                            handler.post(pollWxCodeRunnable);
                            break;
                        }
                        ToastUtils.makeText(activityContext,
                                "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG)
                                .show();
                        break;
                    case R.id.forgetpwd_tv: // 忘记密码跳转监听
                        Intent intent = new Intent(PassWordLoginActivity.this,
                                ForgetPwdUernameActivity.class);
                        // Passes the typed username on only when it has 11 characters, as in
                        // "13812345678". Shorter, longer or empty input opens the screen without a
                        // prefill.
                        if (!EmptyChecker.isEmpty(username) && username.length() == 11) {
                            intent.putExtra("phoneNumber", username);
                        }
                        startActivity(intent);
                        break;
                    case R.id.showpwd_iv: // 隐藏密码监听
                        closePwdIv.setVisibility(View.VISIBLE);
                        showPwdIv.setVisibility(View.GONE);
                        passwordEt
                                .setTransformationMethod(PasswordTransformationMethod
                                        .getInstance());
                        // After switching to masked display, moves the cursor back to the end of
                        // the text and reopens the keyboard if the input method is active on the
                        // box.
                        passwordEt.setSelection(passwordEt.length());
                        if (InputMethodHelper.isImeActive(activityContext, passwordEt)) {
                            InputMethodHelper.showKeyboard(activityContext,passwordEt);
                        }

                        break;
                    case R.id.closepwd_iv: // 显示密码监听
                        showPwdIv.setVisibility(View.VISIBLE);
                        closePwdIv.setVisibility(View.GONE);
                        // Hides the keyboard before switching to plain text. The cursor is then
                        // placed at the length of the password field, and the keyboard reopens if
                        // the input method still reports the box as active.
                        InputMethodHelper.hideKeyboard(PassWordLoginActivity.this);
                        passwordEt.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        passwordEt.setSelection(password.length());
                        if (InputMethodHelper.isImeActive(activityContext, passwordEt)) {
                            InputMethodHelper.showKeyboard(activityContext, passwordEt);
                        }
                        break;
                    case R.id.clearpwd_iv: // 清除密码监听
                        // Clearing the password also hides the login message view.
                        passwordEt.setText("");
                        loginMessageTv.setVisibility(View.GONE);
                        break;
                    case R.id.clearusername_iv: // 清除用户名监听
                        usernameEt.setText("");
                        clearUsernameIv.setVisibility(View.GONE);
                        break;
                    case R.id.clear_iv: // 清除密码按钮
                        passwordEt.setText("");
                        clearPwdIv.setVisibility(View.GONE);
                        break;
                    // btn_1, btn_2 and btn_3 receive this listener only in showWxLoginLayout.
                    case R.id.btn_1: // 三方登录
                        startActivity(new Intent(activityContext, WxLoginActivity.class));
                        break;
                    case R.id.btn_2: // 短信登录
                        startActivity(new Intent(activityContext, ShortMessageLoginActivity.class));
                        break;
                    case R.id.btn_3: // 一键登录
                        authHelper.startOneKeyLogin();
                        break;

                    // This link opens the SMS login screen, the same target as btn_2.
                    case R.id.passwordlogin_tv: //密码登录
                        startActivity(new Intent(activityContext, ShortMessageLoginActivity.class));
                        break;

                    case R.id.loginok_btn: // 登录操作

                        if (!agreeCheck.isChecked()) {
                            //协议
                            TimeUtils.toggleKeyboard(passwordEt, "close");
                            ToastUtils.makeText(activityContext, "请先勾选同意用户协议和隐私政策",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Uses the fields, not the views. The watchers keep them equal to the
                        // boxes, and updateLoginButtons shows this button only once the username
                        // is non-empty and the password has at least six characters.
                        loginWithPassword(username, password);
                        break;
                    case R.id.try_tv: // 体验vip登录
                        if (!agreeCheck.isChecked()) {
                            //协议
                            ToastUtils.makeText(activityContext,
                                    "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                            return;
                        }
                        loginByUuid();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_password_login_layout);
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        Intent intent = getIntent();
        phone = intent.getStringExtra("telphone");
        shortMsgTel = intent.getStringExtra("ShortMsgTel");
        // initViews needs prefs for the saved username and the two extras read above, so those
        // steps come first.
        initViews();
        // Asks for the trial-login switch asynchronously, so tryTv may become visible later.
        loadOpenBanner();

        // Called here unconditionally. The click listener calls it again on any tap while
        // isFirstOpen is still true.
        ShortMessageLoginActivity.showFirstOpenDialog(prefs, activityContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any loading dialog still open, for example on return from a screen started after
        // a login response.
        dismissLoadingDialog();
    }

    /**
     * Requests the openBanner ad list for this channel. A zero errcode with isShowTryLogin equal
     * to "1" sets App.isSynced and sends message 1, which makes the trial login link visible. Any
     * other answer, a parse failure or a network error only closes the loading dialog.
     */
    private void loadOpenBanner() {
        Map<String, String> params = new HashMap<String, String>(16);
        params.put("type", "openBanner");
        params.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/userInfo/getAdList", "", params,
                response -> {

                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt returns 0 when errcode is missing, so a response without it is
                        // treated as success here.
                        if (jsonObject.optInt("errcode") == 0) {
                            String showOpenBtn = jsonObject.optString("isShowTryLogin"); //是否显示体验vip登录按钮 控制开关
                            if ("1".equals(showOpenBtn)) {
                                App.isSynced = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> dismissLoadingDialog());
    }

    /**
     * Binds the views and listeners, builds the clickable agreement text and prefills the
     * username. The watchers are attached before the prefill below, so those setText calls already
     * update username, the clear icon and the login buttons.
     */
    private void initViews() {
        wxLoginIv = findViewById(R.id.wxlogin_iv);
        goBackIv = findViewById(R.id.gobcak_iv); // 返回箭头
        centerView = findViewById(R.id.center_view); // 中间内容布局
        agreeCheck = findViewById(R.id.bottom_check); // 底部同意协议的勾选框
        // When this WeChat feature check is true, the top WeChat icon is hidden and the back arrow
        // uses the black image.
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            wxLoginIv.setVisibility(View.GONE);
            // 设置箭头图标
            goBackIv.setImageResource(R.mipmap.toback_black);
        }

        forgetPwdTv = findViewById(R.id.forgetpwd_tv);
        loginMessageTv = findViewById(R.id.loginmessage_tv);
        clearPwdIv = findViewById(R.id.clearpwd_iv);
        clearUsernameIv = findViewById(R.id.clearusername_iv);
        usernameEt = findViewById(R.id.enterusername_et); // 手机号输入框
        passwordEt = findViewById(R.id.enterpwd_et); // 密码输入框
        showPwdIv = findViewById(R.id.showpwd_iv);
        closePwdIv = findViewById(R.id.closepwd_iv);
        loginNoBtn = findViewById(R.id.loginno_btn);
        loginOkBtn = findViewById(R.id.loginok_btn);
        tryTv = findViewById(R.id.try_tv);
        tryTv.setOnClickListener(clickListener);

        // Masks the password by default. showPwdIv and closePwdIv then switch between masked and
        // plain text.
        passwordEt.setTransformationMethod(PasswordTransformationMethod
                .getInstance());

        wxLoginIv.setOnClickListener(clickListener);
        showPwdIv.setOnClickListener(clickListener);
        closePwdIv.setOnClickListener(clickListener);
        clearUsernameIv.setOnClickListener(clickListener);
        loginOkBtn.setOnClickListener(clickListener);
        clearPwdIv.setOnClickListener(clickListener);
        forgetPwdTv.setOnClickListener(clickListener);
        usernameEt.addTextChangedListener(usernameWatcher);
        passwordEt.addTextChangedListener(passwordWatcher);

        //底部协议的文件
        userPtTv = findViewById(R.id.userpt_tv);
        TextView passwordLoginTv = findViewById(R.id.passwordlogin_tv); // 密码登录
        TextView userRptTv = findViewById(R.id.user_rpt_tv); // 中间用户协议
        passwordLoginTv.setOnClickListener(clickListener);

        // 根据配置判断显示微信登录横形图标还是上下结构布局
        View rootView = findViewById(R.id.bottom_layout);
        if (rootView != null) {
            // There is only a default branch, so the bottom bar depends solely on
            // MainActivity.isSupportedPackage(). When that is false, agreeCheck stays on the
            // bottom checkbox and btn_1 to btn_3 get no listener.
            switch ("com.prisavan_health".hashCode()) {

                default:
                    if (MainActivity.isSupportedPackage()) {
                        showWxLoginLayout(passwordLoginTv, userRptTv, rootView);
                    }
            }
        }


        String wxLoginStr = "登录代表同意《用户协议》和《隐私政策》";

        // The span bounds include the surrounding title marks. indexOf gives 7 for 用户协议; minus one
        // is 6, and 6 plus 6 covers 《用户协议》 at indices 6 to 11. The privacy span likewise runs from
        // 13 to 19, the end of the string. Both lengths assume four-character titles.
        int userAgreementIndex = wxLoginStr.indexOf("用户协议") - 1;
        int privacyAgreementIndex = wxLoginStr.indexOf("隐私政策") - 1;
        SpannableString spanAgreenMent = new SpannableString(wxLoginStr);
        // Tapping either span opens the matching document through ShortMessageLoginActivity.
        spanAgreenMent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ShortMessageLoginActivity.openUserAgreement(activityContext);
            }

        }, userAgreementIndex, userAgreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanAgreenMent.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ShortMessageLoginActivity.openPrivacyPolicy(activityContext);
            }
        }, privacyAgreementIndex, privacyAgreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // These spans only recolor the two titles with the theme bar color and set underlining off
        // in the paint.
        spanAgreenMent.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(activityContext,
                        R.color.theme_home_bar_text));
                textPaint.setUnderlineText(false);
            }
        }, userAgreementIndex, userAgreementIndex + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanAgreenMent.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                textPaint.setColor(getResources().getColor(
                        R.color.theme_home_bar_text));
                textPaint.setUnderlineText(false);
            }
        }, privacyAgreementIndex, privacyAgreementIndex + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same SpannableString feeds both agreement views. LinkMovementMethod is what makes
        // the ClickableSpans respond to taps.
        userPtTv.setText(spanAgreenMent);
        userPtTv.setMovementMethod(LinkMovementMethod.getInstance());

        userRptTv.setText(spanAgreenMent);
        userRptTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Written as account_user by a successful password or WeChat login.
        String defaultUser = prefs.getString("account_user", "");

        // Prefill order: a non-empty telphone extra takes the place of the saved username, and a
        // non-empty ShortMsgTel extra overrides both. A telphone shorter than 13 characters leaves
        // the box empty instead of falling back to the saved name.
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() >= 13) {
                // Drops the characters at indices 3 and 8, so "138 1234 5678" becomes
                // "13812345678". The three pieces always total 11 characters.
                String st = phone.substring(0, 3) + phone.substring(4, 8)
                        + phone.substring(9, 13);
                if (st.length() == 11) {
                    usernameEt.setText(st);
                }
            }
        } else {
            usernameEt.setText(defaultUser);
        }
        if (!TextUtils.isEmpty(shortMsgTel)) {
            usernameEt.setText(shortMsgTel);
        }

        usernameEt.setSelection(usernameEt.length());
        // More than 10 characters, such as a full 11-digit number, moves focus straight to the
        // password box.
        if (usernameEt.length() > 10) {
            passwordEt.requestFocus();
        }

    }

    /**
     * Second step of the WeChat chain, started by the polling runnable. It exchanges the
     * authorization code for an access token, openid and unionid. The unionid is stored with
     * StudyRecordManager and under WX_unionid before the profile request is posted. A missing key
     * throws JSONException, which is printed and ends the chain. A null response is only logged,
     * and network errors are ignored.
     */
    private void requestWxAccessToken() {
        String url = App.wxApiHost + "/sns/oauth2/access_token?appid="
                + appKey + "&secret=" + appSecret + "&code="
                + wxAuthCode + "&grant_type=authorization_code";
        HttpRequestUtil.getString(activityContext, logTag, url,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String accessToken = jsonObject
                                    .getString("access_token");
                            openId = jsonObject.getString("openid");
                            unionId = jsonObject.getString("unionid");

                            StudyRecordManager.getInstance().saveUnionId(activityContext, unionId);
                            CipherSharedPreferences.CipherEditor editor = prefs
                                    .edit();
                            editor.putString("WX_unionid", unionId);
                            editor.apply();

                            // Posting to handler runs the profile request on the main thread after
                            // this callback returns.
                            handler.post(() -> fetchWxUserInfo(accessToken, openId));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppLogger.logInfo("返回字符串为空",
                                "https://api.weixin.qq.com/sns/oauth2/access_token");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Example: a 5-character password keeps loginNoBtn visible even with a username typed, and a
     * sixth character swaps in loginOkBtn.
     */
    private void updateLoginButtons() {
        if (usernameEt.getText().length() > 0 && passwordEt.getText().length() >= 6) {
            loginOkBtn.setVisibility(View.VISIBLE);
            loginNoBtn.setVisibility(View.GONE);
        } else {
            loginOkBtn.setVisibility(View.GONE);
            loginNoBtn.setVisibility(View.VISIBLE);
        }
    }

    // 体验会员登录获取uuid登录信息
    private void loginByUuid() {
        // Trial login. Sends the network info, channel and common parameters to uuidlogin. On
        // errcode 0 the response becomes the account, App.isPaused is set true, the session is
        // saved and subject selection opens. It stores no account_user or account_pwd, so
        // autoLogin cannot replay a trial login. A nonzero errcode toasts errmsg.
        Map<String, String> params = new HashMap<String, String>(16);
        String networkInfo = NetworkUtils.getNetworkInfo();
        params.put("", networkInfo);
        params.put("market", App.channelName);
        params.putAll(CommonParamsUtil.getCommonParams(PassWordLoginActivity.this));

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/userInfo/uuidlogin", "", params,
                response -> {

                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getInt("errcode") == 0) {

                            account = new Gson().fromJson(jsonObject.toString(),
                                    Account.class);
                            // App.isPaused is true after a trial login and false after a password
                            // login, and the same value is written to the preferences below.
                            App.isPaused = true;
                            App.saveAccount(activityContext, account);
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putString("app_account",
                                    jsonObject.toString());
                            editor.putString("sessionid",
                                    account.getSessionid());
                            editor.putString("uid", account.getUid());
                            editor.putBoolean("", App.isPaused);
                            editor.apply();

                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            ToastUtils.makeText(activityContext, errmsg,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });

    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // When the helper reports the status bar is not ready, tints it 0x55000000: black with
        // alpha 0x55, which is 85 of 255, about one third opaque.
        if (!LoginUtils.isStatusBarReady(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    protected void autoLogin() { // 检查sharedpreference存储的登录信息，实现自动登录
        // Needs login_state true plus both a saved account_user and an encrypted account_pwd. It
        // then writes autologin "1", decrypts the password and calls loginWithPassword, printing
        // any exception. Only handler case 0 calls this method.
        boolean loginstate = prefs.getBoolean("login_state", false);
        String username = prefs.getString("account_user", null);

        String password = prefs.getString("account_pwd", null);

        if (loginstate && username != null && password != null) {
            try {
                CipherSharedPreferences.CipherEditor editor = prefs.edit();
                editor.putString("autologin", "1");
                editor.apply();

                password = CryptoUtils.decrypt(password, "");
                loginWithPassword(username, password);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent whether or not the login request succeeds, without waiting for its response.
            // The thread only sends the message; the restart itself runs on the main thread
            // through handler.
            new Thread(() -> handler.sendEmptyMessage(2)).start();
        }
    }

    /**
     * Third step of password login. Loads the profile with the account's sessionid and uid, copies
     * the nickname, icon, level, validity, addresses and card type into account, saves it and
     * opens subject selection. A nonzero errcode does nothing, and network errors toast.
     */
    public void requestUserInfo() {// 获取个人资料的接口
        Map<String, String> params = new HashMap<String, String>();
        params.put("sessionid", account.getSessionid());
        params.put("uid", account.getUid());
        params.put("market", App.channelName);
        params.put("appId", appKey);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/userInfo/findUserInfo", "【个人资料】获取个人资料", params,
                response -> {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // As in loadOpenBanner, a missing errcode reads as 0 and counts as
                        // success.
                        if (jsonObject.optInt("errcode") == 0) {
                            JSONObject jsonMsg = jsonObject.optJSONObject("userInfo");
                            String nick = jsonMsg.optString("nickName");
                            String sex = jsonMsg.optString("");
                            String icon = jsonMsg.optString("icon");
                            String level = jsonMsg.optString("level",
                                    "");
                            String validay = jsonMsg.optString(
                                    "validay", "");
                            String address = jsonMsg.optString(
                                    "address", "");
                            String newAddress = jsonMsg.optString(
                                    "newAddress", "");
                            // An empty nickname falls back to the stored uid. When the uid is
                            // longer than 6 characters, its last six are used, so "1234567890"
                            // gives "567890"; otherwise the whole uid is used. The uid comes from
                            // App.loadAccount, not from account.
                            if (TextUtils.isEmpty(nick)) {
                                if (App.loadAccount(activityContext)
                                        .getUid().length() > 6) {
                                    nick = ""
                                            + App.loadAccount(
                                            activityContext)
                                            .getUid()
                                            .substring(
                                                    App.loadAccount(
                                                            activityContext)
                                                            .getUid()
                                                            .length() - 6);
                                } else {
                                    nick = ""
                                            + App.loadAccount(
                                            activityContext).getUid();
                                }
                            }

                            account.setNickname(nick);
                            account.setSex(sex);
                            account.setIcon(icon);
                            account.setLevel(level);
                            account.setValiday(validay);
                            account.setAddress(address);
                            account.setNewAddress(newAddress);
                            String cardType = jsonMsg.optString("cardType", "");
                            account.setCardType(cardType);
                            App.saveAccount(activityContext, account);

                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    /**
     * Switches to the bottom-bar layout. It creates the one-key login helper, moves agreement
     * checks to the center checkbox, shows the bar, agreement text and divider, and hides the
     * password link. btn_3 loses its text and shows only the auth_login icon above it. btn_1 is
     * hidden under the same WeChat feature check as the top icon but still gets the listener.
     */
    private String showWxLoginLayout(TextView passwordLoginTv, TextView userRptTv, View rootView) {
        authHelper = new OneKeyLoginHelper(this);
        agreeCheck = findViewById(R.id.center_check);
        rootView.setVisibility(View.VISIBLE); // 底部第三方登录（微信、手机号登陆等）
        userRptTv.setVisibility(View.VISIBLE); // 用户协议
        centerView.setVisibility(View.VISIBLE); //中间间隔线
        passwordLoginTv.setVisibility(View.GONE); // 隐藏密码登陆
        // 一键登录
        TextView btn_3 = rootView.findViewById(R.id.btn_3);
        btn_3.setText("");
        btn_3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);

        View btn_1 = rootView.findViewById(R.id.btn_1);
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            btn_1.setVisibility(View.GONE);
        }
        btn_1.setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_2).setOnClickListener(clickListener);
        btn_3.setOnClickListener(clickListener);
        return "";

    }

    // 密码登录方式操作
    private void loginWithPassword(final String username, final String password) {

        // Sends the user name, an MD5 of the password, type "1", from "androidapp" and the common
        // parameters to applogin. On errcode 0 it closes any one-key page and clears isPaused. It
        // stores login_state, the raw response, the server's username, the encrypted password and
        // the session id, which autoLogin later needs, then calls requestUserInfo. A nonzero
        // errcode toasts errmsg, and a network failure toasts the network error.
        Map<String, String> params = new HashMap<String, String>();
        params.put("market", App.channelName);
        params.put("user", username);
        params.put("", Md5Utils.md5(password));
        params.put("type", "1");
        params.put("from", "androidapp");
        params.putAll(CommonParamsUtil.getCommonParams(PassWordLoginActivity.this));

        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/userInfo/applogin", "", params,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when errcode is missing, so that case goes to the catch
                        // after the dialog is already closed.
                        int errcode = jsonObject.getInt("errcode");
                        jsonObject.optInt("");
                        if (errcode == 0) {

                            account = new Gson().fromJson(jsonObject.toString(),
                                    Account.class);
                            App.saveAccount(activityContext, account);
                            if (null != authHelper) {
                                authHelper.quitAuthPage();
                            }

                            App.isPaused = false;
                            CipherSharedPreferences.CipherEditor editor = prefs
                                    .edit();
                            editor.putBoolean("login_state", true);
                            // account_pwd is encrypted from the activity's password field, not
                            // from this method's parameter.
                            editor.putBoolean("", App.isPaused)
                                    .putString("app_account",
                                            jsonObject.toString())
                                    .putString("account_user",
                                            account.getUsername())
                                    .putString("account_pwd",
                                            CryptoUtils.encrypt(PassWordLoginActivity.this.password, ""))
                                    .putString("sessionid",
                                            account.getSessionid()).apply();
                            requestUserInfo(); // 执行初始化接口请求操作
                        } else {
                            String errmsg = jsonObject.optString("errmsg");
                            ToastUtils.makeText(activityContext, errmsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);

                });
    }

    /**
     * Third step of the WeChat chain. Reads headimgurl and nickname using the token and openid and
     * passes them to StudyRecordManager. It then posts bindWxAccount with the static
     * thirdPartyType and the unionId field saved by the previous step. Null responses are logged,
     * and network errors are ignored.
     */
    private void fetchWxUserInfo(String accessToken, String openId) {
        final String url = App.wxApiHost + "/sns/userinfo?access_token="
                + accessToken + "&openid=" + openId;
        HttpRequestUtil.getString(activityContext, logTag, url,
                response -> {

                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            headImgUrl = jsonObject.getString("headimgurl");
                            nickName = jsonObject.getString("nickname");

                            StudyRecordManager.getInstance().
                                    saveWxUserInfo(activityContext, openId, nickName, headImgUrl);

                            handler.post(() -> bindWxAccount(thirdPartyType, openId, unionId, headImgUrl,
                                    nickName));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        AppLogger.logInfo("返回字符串为空",
                                "https://api.weixin.qq.com/sns/userinfo");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Final WeChat step. Sends openid, unionid, the avatar and a Base64 nickname to thirdauth.
     * Errcode "-1" opens BindingWxActivity for result with request code 0 and the WeChat data. An
     * empty errmsg counts as success: it saves the account and WeChat login flags, then opens
     * subject selection. Any other answer toasts only for errcode 40002.
     */
    private void bindWxAccount(String thirdPartyType, String openId,
                               String unionId, String headImgUrl, String nickName) {
        showLoadingDialog("页面加载中，请稍候..", true);

        Map<String, String> params = CommonParamsUtil
                .getCommonParams(PassWordLoginActivity.this);
        params.put("market", App.channelName);
        params.put("source", thirdPartyType);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImgUrl);
        // Encodes the UTF-8 bytes as Base64 without line breaks, so "ab" is sent as "YWI=".
        params.put("nickname", Base64.encodeToString(
                nickName.getBytes(StandardCharsets.UTF_8),
                Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("", NetworkUtils.getNetworkInfo());
        // getWXAppSupportAPI returns the supported API level of the installed WeChat as an int.
        params.put("weixin_version",
                String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost
                        + "/bindThird/thirdauth", "", params,
                response -> {

                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String errmsg = jsonObject.optString("errmsg");
                        // optString turns a numeric errcode into text, so a numeric -1 matches
                        // "-1" below.
                        String errcode = jsonObject.optString("errcode");

                        if ("-1".equals(errcode)) {
                            Intent intent = new Intent(activityContext,
                                    BindingWxActivity.class);
                            intent.putExtra("openid", openId);
                            intent.putExtra("unionid", unionId);
                            intent.putExtra("headimgurl", headImgUrl);
                            intent.putExtra("nick", nickName);
                            startActivityForResult(intent, 0);
                        } else if ("".equals(errmsg)) {

                            Account account = new Gson().fromJson(jsonObject.toString(),
                                    Account.class);
                            App.saveAccount(activityContext, account);

                            CipherSharedPreferences.CipherEditor editor = prefs
                                    .edit();

                            editor.putBoolean("login_state", true);
                            editor.putBoolean("weixinlogin", true);
                            editor.putString("account_user",
                                    account.getUsername());
                            editor.putString("source", thirdPartyType);
                            editor.putString("openid", openId);
                            editor.putString("unionid", unionId);
                            editor.putBoolean("is_checked", true);
                            editor.putString("sessionid",
                                    account.getSessionid());
                            editor.apply();
                            // Passes uiHandler, the handler whose messages reach onHandlerMessage.
                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        } else {
                            int error = jsonObject.optInt("errcode");
                            if (error == 40002) {
                                ToastUtils.makeText(activityContext,
                                        errmsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> dismissLoadingDialog());
    }

    /**
     * Handles what 1824, which carries the chosen HomeSelectCourse; a null obj is ignored. The
     * course is saved as JSON under App_category, and then userSaleInfo decides: true opens
     * ChooseUserMessageActivity with act "main", otherwise MainActivity opens. Both get the course
     * JSON, and this screen is not finished here. Other messages go to BaseActivity.
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1824:

                if (null != msg.obj) {
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    CipherSharedPreferences prefsCalss = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor editor = prefsCalss.edit();
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    boolean isShowSaleInfo = prefsCalss.getBoolean("userSaleInfo", false);
                    if (isShowSaleInfo) {
                        Intent intent = new Intent(activityContext, ChooseUserMessageActivity.class);
                        intent.putExtra("act", "main");
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activityContext, MainActivity.class);
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(intent);
                    }
                }

                break;
            default:
                super.onHandlerMessage(msg);
        }
    }
}
