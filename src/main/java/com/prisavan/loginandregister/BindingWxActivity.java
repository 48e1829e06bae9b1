/*
 * Binds a WeChat sign-in to a phone-number account, or lets the user skip binding and log in with
 * a device key. The phone field's watcher keeps mobile current and shows the enabled send button
 * only at 11 characters. Pressing that button runs step one with the WeChat identity taken from
 * the launching intent; step one stores a token and then runs step two with the phone and token.
 * Step two starts a 60-second timer and opens the verification-code page with the phone, code and
 * token. The skip link saves the returned account to encrypted preferences, and a handler message
 * carrying a course selection routes to the main or user-info page.
 */
package com.prisavan.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.EmptyChecker;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.InputMethodHelper;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录绑定手机号页面
 */

public class BindingWxActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView backImageView;
    private EditText phoneEditText;
    private TextView tvPhoneError;
    /**
     * Only one of these two buttons is visible at a time, as switched by IsGetVerificationCode,
     * and only the enabled one gets a click listener in initView.
     */
    TextView getMessageEnabledBtn;
    TextView getMessageDisabledBtn;
    private ImageView clearusernameIv;
    private TextView tryTextView;
    /**
     * The WeChat identity fields below are filled from intent extras in readIntentExtras and are
     * read only when step one builds its request.
     */
    private String openId;
    private String unionId;
    private String imgWXurl;
    private String nickname;
    public String mobile;
    /**
     * Empty until step one succeeds; step two sends it and also forwards it to the
     * verification-code page.
     */
    private String token;
    //是否是从“我的”页面来的标志---0默认是微信登录，1 是从“我的”页面
    private int isFromMyaccountAct = 0;
    //倒计时，发送验证码按钮可点击的操作
    long SENDtimes;
    /**
     * Replaced by the Account parsed from a successful uuid-login response before that account is
     * saved.
     */
    private Account account = new Account();

    /**
     * Second bind request, sending the phone and the token from step one. Because optInt is used,
     * a response without errcode reads as 0. On 0 it starts the countdown, then, if SENDtimes is
     * still zero, toasts success only for a non-empty code and opens the code page; a caller from
     * the my-account page is also finished, so going back does not return here. Any nonzero
     * errcode shows the once-per-60-seconds message rather than the server text.
     */
    private void requestBindStepTwo() {
        Map<String, String> params = new HashMap<>(16);
        params.put("mobile", mobile);
        params.put("token", token);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/bindThird/bindinguser_step2",
                "【登录_注册】第三方登录_绑定帮考账号_第二步", params, response -> {
            try {
                JSONObject object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                if (errcode == 0) {
                    String code = object.optString("code");
                    // 60000 ms in total with 1000 ms ticks gives 60 ticks; the timer is given this
                    // activity and is started before the SENDtimes check below.
                    BindingCountDownTimer RegisterCountDownTimer = new BindingCountDownTimer(BindingWxActivity.this, 60000, 1000);
                    RegisterCountDownTimer.start();
                    if (SENDtimes == 0) {

                        if (code != null && code.length() > 0) {
                            ToastUtils.makeText(activityContext, "验证码发送成功", Toast.LENGTH_LONG).show();
                        }
                        //跳转到带验证码页面
                        Intent intent = new Intent(BindingWxActivity.this, VerificationCodeBindWXActivity.class);
                        intent.putExtra("telphone", mobile);
                        intent.putExtra("code", code);
                        intent.putExtra("token", token);
                        startActivity(intent);
                        if (isFromMyaccountAct == 1) {
                            finish();
                        }

                    }
                } else {
                    ToastUtils.makeText(activityContext, "抱歉，60秒内只能发送一次验证码！", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            dismissLoadingDialog();
            showNetworkError();
        });
    }

    /**
     * 是否发送验证码按钮的可见性切换
     *
     * @param isVisiable
     */
    private void IsGetVerificationCode(boolean isVisiable) {
        if (isVisiable) {
            getMessageDisabledBtn.setVisibility(View.GONE);
            getMessageEnabledBtn.setVisibility(View.VISIBLE);
        } else {
            getMessageDisabledBtn.setVisibility(View.VISIBLE);
            getMessageEnabledBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    /**
     * Looks up the views, routes clicks to this activity's onClick and focuses the phone field.
     * The keyboard is opened 500 ms later from a single-thread scheduler, so showSoftInput runs
     * after the focus request. The text watcher is attached last.
     */
    private void initView() {
        titleTextView = findViewById(R.id.title_name_tv);
        descriptionTextView = findViewById(R.id.hint_tv);

        backImageView = findViewById(R.id.gobcak_iv);
        phoneEditText = findViewById(R.id.entertelphone_et);
        tvPhoneError = findViewById(R.id.telphone_tv);
        getMessageEnabledBtn = findViewById(R.id.getonmssage_btn);
        getMessageDisabledBtn = findViewById(R.id.getoffmssage_btn);
        clearusernameIv = findViewById(R.id.clearusername_iv);
        tryTextView = findViewById(R.id.try_tv);
        tryTextView.setOnClickListener(this);
        getMessageEnabledBtn.setOnClickListener(this);
        clearusernameIv.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        phoneEditText.setFocusable(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.requestFocus();
        //延迟操作键盘
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        scheduler.schedule(() -> {
            InputMethodManager inputManager = (InputMethodManager) phoneEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(phoneEditText, 0);

        }, 500, TimeUnit.MILLISECONDS);

        phoneEditText.addTextChangedListener(phoneTextwatcher);
    }

    /**
     * First bind request: common parameters plus source 1, WeChat openid, unionid, avatar URL,
     * encoded nickname, phone, app key, channel, client tag, IP and the WeChat API level from
     * wxApi. The loading dialog is dismissed on any response. On errcode 0 the returned token is
     * kept and step two runs at once; otherwise the server's errmsg is toasted. A JSON parse
     * failure is only printed.
     */
    private void sendSubmitRequest() {
        HashMap<String, String> params = CommonParamsUtil.commonParams(this);
        params.put("source", "1");
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("wx_headimage", imgWXurl);
        // The nickname is sent as Base64 of its UTF-8 bytes with NO_WRAP, so the value has no
        // line breaks.
        String nick = Base64.encodeToString((nickname.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        params.put("mobile", mobile);
        params.put("appid", appKey);
        params.put("wx_nickname", nick);
        params.put("market", App.channelName);
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIp());
        params.put("weixin_version", String.valueOf(wxApi.getWXAppSupportAPI()));
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/bindThird/bindinguser_step1",
                "【登录_注册】第三方登录_绑定帮考账号_第一步", params, response -> {
            dismissLoadingDialog();
            JSONObject object;
            try {
                object = new JSONObject(response);
                int errcode = object.optInt("errcode");
                if (errcode == 0) {
                    // The token must be set before requestBindStepTwo runs, because step two reads
                    // this field.
                    token = object.optString("token");
                    //是否已经为注册用户
                    int isregister = object.optInt("isregister");
                    requestBindStepTwo();

                } else {
                    String errmsg = object.optString("errmsg");
                    ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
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
     * 提示语操作
     */
    private void setDescriptionTextView() {
        // Picks the hint by checking the MainActivity package flags in a fixed order: supported
        // package first, then health package S, then U, with the last text as the fallback. The
        // first flag that is true wins, even if a later flag is also true.
        String text;
        boolean isSupPack = MainActivity.isSupportedPackage();
        if (isSupPack) {
            text = "为了关联您的课程，请绑定您的帮考网账号（一般是您的手机号）";
        } else {
            boolean isHealthPacks = MainActivity.isHealthPackageS();
            if (isHealthPacks) {
                text = "为了关联您的课程，请绑定您的提分王账号（一般是您的手机号）";

            } else {
                boolean isHealthPackU = MainActivity.isHealthPackageU();
                if (isHealthPackU) {
                    text = "为了关联您的课程，请绑定您的云题库账号（一般是您的手机号）";

                } else {
                    text = "为了关联您的课程，请绑定您的亿题库账号（一般是您的手机号）";

                }
            }
        }

        descriptionTextView.setText(text);
    }

    /**
     * Uses the same flag order as setDescriptionTextView, so the title and the hint always name
     * the same account.
     */
    private void setTitleTextView() {
        String text;
        boolean isSupPack = MainActivity.isSupportedPackage();
        if (isSupPack) {
            text = "关联帮考网账号";
        } else {
            boolean isHealthPacks = MainActivity.isHealthPackageS();
            if (isHealthPacks) {
                text = "关联提分王账号";

            } else {
                boolean isHealthPackU = MainActivity.isHealthPackageU();
                if (isHealthPackU) {
                    text = "关联云题库账号";

                } else {
                    text = "关联亿题库账号";

                }
            }
        }

        titleTextView.setText(text);
    }

    /**
     * 有秘钥（uuid）登录
     */
    private void getUUIDLogin() {
        Map<String, String> map = new HashMap<>(16);

        map.put("ip", NetworkUtils.getIp());
        map.put("market", App.channelName);
        map.putAll(CommonParamsUtil.commonParams(this));
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/uuidlogin",
                "【登录_注册】uuid登录", map,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject object = new JSONObject(response);
                        int errcode = object.getInt("errcode");
                        if (errcode == 0) {
                            Gson gson = new Gson();
                            account = gson.fromJson(object.toString(), Account.class);
                            // Set before saving so that the isTryLogin entry written below stores
                            // true.
                            App.isPaused = true;
                            App.saveAccount(activityContext, account);
                            CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            // The raw response JSON is stored next to the parsed sessionid and
                            // uid, together with login_state true.
                            editor.putString("app_account", object.toString());
                            editor.putString("sessionid", account.getSessionid());
                            editor.putString("uid", account.getUid());
                            editor.putBoolean("isTryLogin", App.isPaused);
                            editor.apply();
                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        } else {
                            String errmsg = object.optString("errmsg");
                            ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gobcak_iv://返回
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.getonmssage_btn://发送验证码
                String s = mobile;
                // The length is checked again here, and only exactly 11 characters passes. For
                // example, 10 or 12 characters shows the red format error instead, and no request
                // is sent.
                if (s.length() == 11) {
                    InputMethodHelper.hideKeyboard(activityContext);
                    sendSubmitRequest();
                } else {
                    tvPhoneError.setTextColor(getResources().getColor(R.color.gd12513));
                    tvPhoneError.setText("手机号格式错误，请重新输入");
                    tvPhoneError.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.clearusername_iv://清除输入框
                // Setting empty text also fires the watcher, which hides the clear icon and the
                // send button when SENDtimes is zero. The explicit calls below also hide the error
                // text, which the watcher never touches.
                phoneEditText.setText("");
                IsGetVerificationCode(false);
                tvPhoneError.setVisibility(View.GONE);
                clearusernameIv.setVisibility(View.GONE);
                break;
            case R.id.try_tv://跳过关联账号
                getUUIDLogin();
                break;
        }
    }

    //手机号--账号输入框输入的时候调用
    TextWatcher phoneTextwatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged so that afterTextChanged can read its length.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // While SENDtimes is nonzero, the button and clear-icon state are left as they are,
            // but mobile below is still updated. For example, typing the 11th digit shows the
            // enabled button, and deleting one digit goes back to 10 and shows the disabled one.
            if (SENDtimes == 0) {
                if (temp.length() > 0) {
                    clearusernameIv.setVisibility(View.VISIBLE);
                    if (temp.length() == 11) {
                        IsGetVerificationCode(true);
                    } else {
                        IsGetVerificationCode(false);
                    }
                } else {
                    clearusernameIv.setVisibility(View.GONE);
                    IsGetVerificationCode(false);
                }
            }
            mobile = phoneEditText.getText().toString();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_binding_wx_layout);
        Intent intent = getIntent();
        // Extras are read before the views are built, and initView must run before the two setters
        // because they write to views that it looks up.
        readIntentExtras(intent);
        initView();
        setTitleTextView();
        setDescriptionTextView();

    }

    private void readIntentExtras(Intent intent) {
        openId = intent.getStringExtra("openid");
        unionId = intent.getStringExtra("unionid");
        imgWXurl = intent.getStringExtra("headimgurl");
        nickname = intent.getStringExtra("nick");
        // Any value that EmptyChecker.isEmpty2 does not treat as empty marks the my-account entry,
        // which makes step two finish this page after opening the code page.
        isFromMyaccountAct = EmptyChecker.isEmpty2(intent.getStringExtra("myAccuntAct")) ? 0 : 1;
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // For what 1824, obj is cast to HomeSelectCourse, and a null obj is ignored.
            case 1824:
                HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                if (homeSelectCourse != null) {
                    CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor editor = prefs.edit();
                    // The selection is saved as JSON before navigating. The userSaleInfo flag in
                    // the same preferences then chooses between the user-info page, tagged
                    // act=main, and the main page, and both receive the same JSON.
                    editor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    editor.apply();
                    boolean isSaleAccount = prefs.getBoolean("userSaleInfo", false);
                    if (isSaleAccount) {
                        Intent intent = new Intent(activityContext, ChooseUserMessageActivity.class);
                        intent.putExtra("act", "main");
                        intent.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(activityContext, MainActivity.class);
                        intent1.putExtra("homeSelectCourse", new Gson().toJson(homeSelectCourse));
                        activityContext.startActivity(intent1);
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
