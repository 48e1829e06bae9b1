/*
 * Runs the phone-number login screen and routes the user into SMS, password, one-key, trial (uuid)
 * or WeChat login. For SMS, the text watcher formats the number as 3-4-4 and toggles the get-code
 * button. The click handler strips the spaces and calls fetchRandomAndSendSms, which stores a
 * token that sendSmsCode then sends with the number before opening the verification-code screen.
 * For WeChat, a sent auth request is followed by a 500 ms poll on wxAuthCode, then token exchange,
 * user-info fetch and bindWxLogin, each step posted back through handler. Successful logins write
 * CipherSharedPreferences and call openSubjectSelection, whose course message returns through
 * onHandlerMessage to choose the next screen.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.RegistrationAgreementActivity;
import com.prisavan.activities.SelectSubjectActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.LoginUtils;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.utils.ProcessKiller;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.utils.WxFunctionUtil;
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

/**
 * @description 短信验证码登录页面
 */
public class ShortMessageLoginActivity extends BaseActivity {
    /**
     * Read from the launching intent; when true, initViews shows the signed-in-elsewhere dialog
     * before anything else.
     */
    private boolean isOnline;
    private CipherSharedPreferences prefs;
    EditText phoneInput;
    TextView getCodeButton;
    TextView getCodeDisabledButton;
    /**
     * Only ever initialised to zero in this class; a non-zero value keeps the get-code button
     * hidden in afterTextChanged and stops sendSmsCode from opening the verification screen.
     */
    long countdownMillis = 0;
    private TextView loginMessage;
    private TextView passwordLoginText;
    private ImageView clearIcon;
    private ImageView backIcon;
    private ImageView wxLoginIcon;
    private LinearLayout centerLayout;
    private CheckBox agreementCheck;
    private TextView agreementText;
    private TextView tryLoginText;
    /**
     * Replaced wholesale by the Gson-parsed response in uuidLogin; bindWxLogin uses its own local
     * Account instead.
     */
    private Account account = new Account();
    private String openId;
    private String unionId;
    private String headImageUrl;
    private String nickname;
    /**
     * Holds whatever was last assigned: the spaced text from afterTextChanged, or the 11 stripped
     * digits from the get-code click, which overwrites it just before the request chain starts.
     */
    private String phoneNumber;
    private String smsCode;
    /**
     * Set by fetchRandomAndSendSms from the first response and read by sendSmsCode, so the two
     * requests must run in that order.
     */
    private String sendSmsToken;
    /**
     * Static copy of the base-class wxApi made on the WeChat click, so bindWxLogin can later read
     * the installed client's supported API level.
     */
    public static IWXAPI wxApi6;
    public static String wxSource;
    /**
     * Stays null unless showOneKeyLogin ran; onBackPressed, sendSmsCode and the btn_3 click all
     * depend on that.
     */
    private OneKeyLoginHelper oneKeyHelper;

    @Override
    public void onBackPressed() {
        // After the normal back handling, the whole app is closed unless the user is in trial mode
        // (App.isPaused) or the one-key layout is active.
        super.onBackPressed();
        if (!App.isPaused && oneKeyHelper == null) {
            //清除activity堆栈
            App.finishAllActivities();
            ProcessKiller.exitApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_short_messagelogin_layout);
        // One preferences instance is shared by the first-open dialog, the click gate and every
        // login path that saves state.
        prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // 是否被踢下线
        isOnline = getIntent().getBooleanExtra("isOnline", false);
        // 首次打开的协议弹窗
        showFirstOpenDialog(prefs, activityContext);
        // 1. 初始化渲染
        initViews();
        // 2.请求广告列表，判断是否展示试用登录
        requestAdList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any loading dialog left over from a request that was running when the screen was
        // left.
        dismissLoadingDialog();
        // Marks the one-key login flow as busy each time this screen comes back to the foreground.
        OneKeyLoginHelper.loginBusy = true;
    }

    /**
     * 根据随机数推送短信验证码
     *
     * @param telPhone
     */
    private void sendSmsCode(String telPhone) {
        // Second step of the SMS chain: posts the token from fetchRandomAndSendSms together with
        // the number and channel name.
        HashMap<String, String> sendSmsParams = new HashMap<>();
        sendSmsParams.put("sendsms_token", sendSmsToken);
        sendSmsParams.put("mobile", telPhone);
        sendSmsParams.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", sendSmsParams,
                response -> {// 请求返回，关闭 progress dialog
                    dismissLoadingDialog();
                    try {
                        JSONObject result = new JSONObject(response);
                        // A missing errcode defaults to -1, so a response without it is treated as
                        // a failure and its errmsg is toasted.
                        int errCode = result.optInt("errcode", -1);
                        String errmsg = result.optString("errmsg");
                        if (errCode == 0) {
                            // 您的短信验证已发送
                            smsCode = result.optString("code");
                            getCodeDisabledButton.setVisibility(View.VISIBLE);
                            getCodeButton.setVisibility(View.GONE);
                            // Counts down 60 000 ms in 1000 ms ticks, which is 60 ticks, while the
                            // disabled button stays shown in place of the active one.
                            new SmsCodeTimer(ShortMessageLoginActivity.this, 60 * 1000, 1000).start();
                            // 跳转到验证码登录页面
                            if (countdownMillis == 0) {
                                if (oneKeyHelper != null) {
                                    // Closes the one-key authorisation page first, so it does not
                                    // stay above the verification screen.
                                    oneKeyHelper.quitAuthPage();
                                }
                                Intent intent = new Intent(ShortMessageLoginActivity.this, VerificationCodeLoginActivity.class);
                                String telphonef;
                                // If phoneNumber is null or empty, falls back to the raw input
                                // text; when that is also empty, the user is asked to re-enter the
                                // number and nothing is started.
                                if (phoneNumber == null) {
                                    telphonef=phoneInput.getText().toString();
                                    if(telphonef.isEmpty())
                                    {
                                        Toast.makeText(activityContext, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    intent.putExtra("telphone", telphonef);
                                } else if(phoneNumber.isEmpty()) {
                                    telphonef=phoneInput.getText().toString();
                                    if(telphonef.isEmpty())
                                    {
                                        Toast.makeText(activityContext, "请重新输入手机号", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    intent.putExtra("telphone", telphonef);

                                }
                                else
                                {
                                    intent.putExtra("telphone", phoneNumber);
                                }
                                // The verification screen receives both the number and the code
                                // the server returned.
                                intent.putExtra("code", smsCode);
                                startActivity(intent);
                            }
                            ToastUtils.makeText(activityContext, "验证码发送成功", Toast.LENGTH_LONG).show();
                        } else {
                            ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            dismissLoadingDialog();
            // Any transport failure ends in the generic network-error display; onError2 ignores
            // the 273 argument.
            onError2(273);
        });
    }

    /**
     * 登录注册第一步，获取random后发送短信验证码
     * @param telPhone
     */
    private void fetchRandomAndSendSms(String telPhone) {
        // First step of the SMS chain: asks for a send token using only the device IP address.
        HashMap<String, String> randomParams = new HashMap<>(16);
        String ipStr = NetworkUtils.getIpAddress();
        randomParams.put("ip", ipStr);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", randomParams,
                response -> {
                    try {
                        JSONObject res = new JSONObject(response);
                        // 第二步
                        if (res.getInt("errcode") == 0) {
                            String random = res.optString("random");
                            // Must be stored before sendSmsCode is called, because sendSmsCode
                            // reads this field rather than taking the token as a parameter.
                            sendSmsToken = res.optString("sendsms_token");
                            // 发送短信验证码
                            sendSmsCode(telPhone);
                        } else {
                            // 状态码不为0时，提示网络错误
                            toastResource(R.string.network_error);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> onError2(273));
    }
    /**
     * 请求广告列表，根据isShowTryLogin判断是否展示试用登录
     */
    private void requestAdList() {
        // Asks for the openBanner ad list only to read the isShowTryLogin flag from the response.
        HashMap<String, String> innerParamMap = new HashMap<>(16);
        innerParamMap.put("type", "openBanner");
        innerParamMap.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/getAdList", "【首页】获取广告列表", innerParamMap
                , response -> {
                    dismissLoadingDialog();
                    // 处理服务器响应
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.optInt("errcode") == 0) {
                            // 根据isShowTryLogin的值来判断是否展示
                            if ("1".equals(object.optString("isShowTryLogin"))) {
                                // The flag is set before the message is sent because handler
                                // re-checks App.isSynced before it shows the trial text.
                                App.isSynced = true;
                                handler.sendEmptyMessage(1);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> dismissLoadingDialog());
    }


    private void initViews() {
        // 强制用户下线的弹窗提示信息
        if (isOnline) {
            TextDialog textDialog = TextDialog.create(activityContext);
            textDialog.setTitleAndMessage("你的账号在别处登录了，要\n重新登录么？",
                    "如非本人操作，请及时更改密码", Gravity.CENTER);
            textDialog.setConfirmButton("我知道了", (dialog, which) -> dismissLoadingDialog());
            textDialog.show();
        }
        // 试用登录
        tryLoginText = findViewById(R.id.try_tv);
        tryLoginText.setOnClickListener(clickListener);


        // These are the bottom agreement views; showOneKeyLogin may replace both references with
        // the centre ones, and later isChecked tests read whichever was assigned last.
        agreementText = findViewById(R.id.userpt_tv);
        agreementCheck = findViewById(R.id.bottom_check);
        // 2. 初始化控件
        passwordLoginText = findViewById(R.id.passwordlogin_tv);
        clearIcon = findViewById(R.id.clear_iv); // 清空
        backIcon = findViewById(R.id.gobcak_iv); // 返回键
        wxLoginIcon = findViewById(R.id.wxlogin_iv); // 微信登录
        centerLayout = findViewById(R.id.center_view); // 登录框以及周边容器
        // When this returns true, the WeChat icon is hidden and the back arrow switches to its
        // black variant.
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            wxLoginIcon.setVisibility(View.GONE);
            backIcon.setImageResource(R.mipmap.toback_black);
        }
        phoneInput = findViewById(R.id.enterNum_et);
        getCodeButton = findViewById(R.id.getshortokenter_btn);
        getCodeDisabledButton = findViewById(R.id.getshortnoenter_btn);
        loginMessage = findViewById(R.id.loginmessage_tv); //登录信息区域
        // 初始化事件
        clearIcon.setOnClickListener(clickListener);
        passwordLoginText.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        wxLoginIcon.setOnClickListener(clickListener);
        // 初始化文本监听
        phoneInput.addTextChangedListener(phoneTextWatcher);

        //=========动态加载一键登录布局============
        View bottomLayout = findViewById(R.id.bottom_layout);
        // The one-key area is optional in the layout; without it, none of the one-key views or
        // listeners are set up.
        if (bottomLayout != null) {
            // 一键登录布局，以及一键登录 的事件
            switch ("com.prisavan_health") {
                default:
                    // 支持时展示一键登录布局
                    if (MainActivity.isSupportedPackage()) {
                        showOneKeyLogin(bottomLayout);
                    }
                    break;
            }
        }
        // 用户协议文本：登录代表同意《用户协议》和《隐私政策》
        // 使用SpannableString设置点击事件
        String st1 = "登录代表同意《用户协议》和《隐私政策》";
        // indexOf("用户协议") is 7 in this string, so subtracting 1 gives 6; the span 6..12 then
        // covers the six characters 《用户协议》 including both brackets, and privacy works the same
        // way, 14-1=13, giving 13..19.
        int ruleStart1 = st1.indexOf("用户协议") - 1;
        int privacyStart1 = st1.indexOf("隐私政策") - 1;
        SpannableString textDetailSpan = new SpannableString(st1);
        ClickableSpan click = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openUserAgreement(activityContext);
            }
        };
        textDetailSpan.setSpan(click, ruleStart1, ruleStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openPrivacyPolicy(activityContext);
            }
        };
        textDetailSpan.setSpan(privacy, privacyStart1, privacyStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This UnderlineSpan subclass only recolours the clickable range and switches the
        // underline off that ClickableSpan would otherwise draw.
        textDetailSpan.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));  //设置文字颜色
                ds.setUnderlineText(false);
            }
        }, ruleStart1, ruleStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textDetailSpan.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.theme_home_bar_text));  //设置文字颜色
                ds.setUnderlineText(false);
            }
        }, privacyStart1, privacyStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置到控件
        agreementText.setText(textDetailSpan);
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 监听手机号输入框，按3-4-4格式插入空格并切换获取验证码按钮状态
    TextWatcher phoneTextWatcher = new TextWatcher() {
        // Remembers the latest text from onTextChanged so afterTextChanged can test its length.
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.temp = s;
            // An empty field hides the clear icon and skips formatting; afterTextChanged still
            // runs and shows the disabled button.
            if ((s == null) || (s.length() == 0)) {
                clearIcon.setVisibility(View.GONE);
                return;
            }
            StringBuilder sb = new StringBuilder();
            // Rebuilds the text without its spaces and adds one before the 4th and 9th characters,
            // so 13812345678 becomes "1381", then "138 1", then "138 12345", then "138 1234 5",
            // and finally "138 1234 5678".
            for (int i = 0; i < s.length(); i++) {
                //如果不是空格将字符堆积到sb
                if (s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                }
                if (sb.length() == 4 || sb.length() == 9) {
                    //当sb的长度为4或者9且最后一位不是空格时，在其前面插入空格
                    if (sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            //此处防止陷入死循环
            if (!sb.toString().equals(s.toString())) {
                //光标位置默认指向改动字符之后
                int index = start + 1;
                // A start position outside the rebuilt text leaves the field unchanged rather than
                // risking an invalid selection.
                if (start > sb.length() || start < 0) {
                    return;
                }
                //当前光标所在位置的值为空格时，输入则后移，删除则前移
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    //当前光标所在位置的值不为空格，且之前按下删除键，光标前移一位
                    if (before == 1) {
                        index--;
                    }
                }
                phoneInput.setText(sb.toString());
                // The index is clamped to the text length so setSelection never goes past the end.
                phoneInput.setSelection(Math.min(index, sb.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 13 characters means 11 digits plus the two inserted spaces; only then is the active
            // get-code button shown.
            if (countdownMillis > 0) {
                getCodeButton.setVisibility(View.GONE);
            } else if (temp.length() == 13) {
                getCodeDisabledButton.setVisibility(View.GONE);
                getCodeButton.setVisibility(View.VISIBLE);
            } else {
                getCodeDisabledButton.setVisibility(View.VISIBLE);
                getCodeButton.setVisibility(View.GONE);
            }
            if (temp.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            }
            String mphone = phoneInput.getText().toString();
            // Stores the spaced form; the get-code click later overwrites it with the stripped 11
            // digits.
            phoneNumber = mphone;
        }
    };

    // 统一按钮的监听
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // 首次打开APP 的同意提示
            if (prefs.getBoolean("isFirstOpen", true)) {
                ShortMessageLoginActivity.showFirstOpenDialog(prefs, activityContext);
                return;
            }
            switch (v.getId()) {
                case R.id.btn_1:    //微信登录
                    startActivity(new Intent(activityContext, WxLoginActivity.class));
                    break;
                case R.id.btn_2:    //账号密码登录
                    startActivity(new Intent(activityContext, PassWordLoginActivity.class));
                    break;
                case R.id.btn_3:    //一键登录
                    // The btn_3 listener is attached only in showOneKeyLogin, which also creates
                    // oneKeyHelper.
                    oneKeyHelper.startOneKeyLogin();
                    break;
                case R.id.try_tv:   // 试用登录
                    // 须勾选同意用户协议和隐私政策
                    if (!agreementCheck.isChecked()) {
                        ToastUtils.makeText(activityContext, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        uuidLogin();
                    }
                    break;
                case R.id.clear_iv: // 清除手机号码
                    phoneInput.setText("");
                    clearIcon.setVisibility(View.GONE);
                    // Resets the hint text and colour that a format error may have turned red.
                    loginMessage.setTextColor(getResources().getColor(R.color.g222222));
                    loginMessage.setText("未注册的手机号码验证后将自动创建账号");
                    break;
                case R.id.passwordlogin_tv: // 账号密码登录

                    // Closes any open MainActivity before moving on to password login.
                    App.finishActivitiesByClass(MainActivity.class);
                    Intent intent = new Intent(ShortMessageLoginActivity.this,
                            PassWordLoginActivity.class);
                    String shortTel="";
                    if (!"".contentEquals(phoneInput.getText())
                            && phoneInput.getText().length() > 0) {
                        // 输入框带入
                        String mphone = phoneInput.getText().toString();
                        // Strips the two spaces only when at least 13 characters are present, so
                        // "138 1234 5678" becomes "13812345678"; shorter input passes an empty
                        // string.
                        if (mphone.length() >= 13) {
                            shortTel= mphone.substring(0, 3)
                                    + mphone.substring(4, 8)
                                    + mphone.substring(9, 13);
                        }
                        intent.putExtra("ShortMsgTel", shortTel);
                        // The field is cleared after its number has been handed over to the
                        // password screen.
                        phoneInput.setText("");
                    }
                    AppLogger.logDebug(logTag,"onClick: TelPhone======" + shortTel);
                    AppLogger.logDebug(logTag,"onClick: TelPhone======" + shortTel.length());
                    startActivity(intent);
                    break;
                case R.id.getshortokenter_btn:// 获取短信验证码
                    if (!agreementCheck.isChecked()) {
                        ToastUtils.makeText(activityContext, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 去掉3-4-4格式中的空格
                    String mphone = phoneInput.getText().toString();
                    // Relies on the 3-4-4 layout from the watcher, which shows this button only
                    // when the text has 13 characters; positions 3 and 8 are the spaces.
                    mphone = mphone.substring(0, 3)
                            + mphone.substring(4, 8)
                            + mphone.substring(9, 13);
                    phoneNumber = mphone;

                    // 判断输入框的长度
                    AppLogger.logDebug(logTag,"Tel: Phone======" + phoneNumber.length());
                    // After stripping, 11 characters is the only length that starts the request
                    // chain; anything else turns the hint red.
                    if (phoneNumber.length() == 11) {
                        // 登录注册第一步获取random，然后发送短信验证码
                        fetchRandomAndSendSms(phoneNumber);
                    } else {
                        loginMessage.setTextColor(getResources().getColor(R.color.gd12513));
                        loginMessage.setText("手机号格式错误，请重新输入");
                    }

                    break;
                case R.id.wxlogin_iv:// 微信授权登录
                    if (!agreementCheck.isChecked()) {
                        ToastUtils.makeText(activityContext, "请先勾选同意用户协议和隐私政策", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Copied into the static field because bindWxLogin reads it after several
                    // asynchronous steps.
                    wxApi6 = wxApi;
                    if (wxApi6.isWXAppInstalled()) {
                        // 来源微信登录，实施微信登录
                        wxSource = "1";
                        // wxAuthCode is emptied before the request so the poll below waits for a
                        // newly delivered code rather than an old one.
                        isWxAuthing = true;
                        wxAuthCode = "";
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";//这里获取用户资料
                        req.state = "wechat_sdk_demo";
                        wxApi6.sendReq(req);
                        //启动微信登录轮询
                        handler.removeCallbacks(wxPollRunnable);
                        handler.post(wxPollRunnable);
                    } else {
                        ToastUtils.makeText(activityContext, "您的设备未安装微信，\n建议安装微信后再操作", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    // 轮询任务
    private Runnable wxPollRunnable = new Runnable() {
        @Override
        public void run() {
            // 未取到微信CODE时继续轮询
            if (TextUtils.isEmpty(wxAuthCode)) {
                // Re-posts itself every 500 ms for as long as wxAuthCode is still empty.
                handler.postDelayed(this, 500);
            } else {
                // 根据CODE取AccessToken 和  openId
                requestWxAccessToken();
            }
        }
    };

    /**
     * 根据code换取access_token
     */
    private void requestWxAccessToken() {
        // Swaps the authorisation code for an access token, openid and unionid using the standard
        // WeChat OAuth endpoint.
        final String url = App.wxApiHost + "/sns/oauth2/access_token?appid="
                + appKey + "&secret=" + appSecret
                + "&code=" + wxAuthCode + "&grant_type=authorization_code";
        //利用微信提供的接口，获取access_token和openId
        HttpRequestUtil.getString(activityContext, logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The presence of errcode is what marks a failed response here; success
                        // responses are expected to carry the token fields instead.
                        if (jsonObject.has("errcode")) {
                            handler.post(() -> {
                                ToastUtils.makeText(activityContext, "发生了错误，错误码：" + jsonObject.optString("errcode"), Toast.LENGTH_SHORT).show();
                            });
                        } else {
                            //这里访问成功获取token信息，并且拿到用户的openId，用于绑定手机号
                            final String access_token = jsonObject.getString("access_token");
                            openId = jsonObject.getString("openid");
                            unionId = jsonObject.getString("unionid");
                            // 记录微信unionid
                            StudyRecordManager.getInstance().saveUnionId(activityContext, unionId);

                            // 将unionid保存到共享参数
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();
                            editor.putString("WX_unionid", unionId);
                            editor.apply();

                            // 有了unionid，去获取里面的用户信息
                            handler.post(() -> {
                                fetchWxUserInfo(access_token, openId);
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.logInfo("返回字符串为空", url);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * 以uuid登录
     */
    private void uuidLogin() {
        // The trial login identifies the device rather than a phone number.
        HashMap<String, String> params = new HashMap<String, String>(16);
        params.put("ip", NetworkUtils.getIpAddress());
        params.put("market", App.channelName);
        // putAll runs last, so any common parameter with the same key as ip or market replaces the
        // value set above.
        params.putAll(CommonParamsUtil.getCommonParams(this));

        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/uuidlogin", "【登录_注册】uuid登录", params,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt throws when errcode is missing, and the catch then swallows it
                        // silently.
                        int errCode = jsonObject.getInt("errcode");
                        if (errCode == 0) {
                            Gson gson = new Gson();
                            account = gson.fromJson(jsonObject.toString(), Account.class);
                            // 试用标志保存本地
                            App.isPaused = true;
                            App.saveAccount(activityContext, account);
                            //更新登录账户信息
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            // The raw JSON is kept alongside the parsed sessionid and uid.
                            editor.putString("app_account", jsonObject.toString());
                            editor.putString("sessionid", account.getSessionid());
                            editor.putString("uid", account.getUid());
                            editor.putBoolean("isTryLogin", App.isPaused);
                            editor.apply();
                            openSubjectSelection(activityContext, uiHandler);
                        } else if(errCode == 40002){
                            ToastUtils.makeText(activityContext, "试用失败，请插入SIM卡后重试~", Toast.LENGTH_SHORT).show();
                        }else {
                            String errMsg = jsonObject.optString("errmsg");
                            ToastUtils.makeText(activityContext, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> onError2(273));
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: // 服务端允许时展示试用登录入口
                    // The flag is checked again at handling time, and only App.isSynced being true
                    // makes the trial entry visible.
                    if (App.isSynced) {
                        tryLoginText.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 设置状态栏深色主题，不支持时使用半透明黑色背景
     */
    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // If the dark status-bar text cannot be applied, a 0x55000000 ARGB colour is used instead,
        // which is black with an alpha of 0x55 (85 of 255, about one third).
        if (!LoginUtils.setStatusBarDarkTheme(this, true)) {
            LoginUtils.setStatusBarColor(this, 0x55000000);
        }
    }

    /**
     * 完成登录注册页面一键登录对象的初始化逻辑
     */
    private String showOneKeyLogin(View bottomLayout) {
        // Repoints the agreement views at the centre pair, so later agreement checks read the
        // centre checkbox instead of the bottom one.
        agreementText = findViewById(R.id.user_rpt_tv);
        agreementCheck = findViewById(R.id.center_check);
        oneKeyHelper = new OneKeyLoginHelper(this);
        agreementText.setVisibility(View.VISIBLE);
        // The text password link is hidden because btn_2 takes over password login in this layout.
        passwordLoginText.setVisibility(View.GONE);
        centerLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        TextView btn2 = bottomLayout.findViewById(R.id.btn_2);
        TextView btn3 = bottomLayout.findViewById(R.id.btn_3);
        btn2.setText("密码登录");
        btn2.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.pwd_login, 0, 0);
        btn3.setText("一键登录");
        btn3.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.auth_login, 0, 0);
        View btn1 = bottomLayout.findViewById(R.id.btn_1);
        // 微信登录方式
        if (WxFunctionUtil.isFunctionEnabledOrForced(0, false)) {
            btn1.setVisibility(View.GONE);
        }
        // All three buttons share clickListener and are told apart by their view id.
        btn1.setOnClickListener(clickListener);
        btn2.setOnClickListener(clickListener);
        btn3.setOnClickListener(clickListener);
        return "登录代表同意「用户协议」 「隐私政策」";
    }

    /**
     * 打开用户协议页面
     */
    public static void openUserAgreement(Context activityContext) {
        // The isUserRpt extra picks the user agreement (true) or the privacy policy (false) on the
        // shared agreement screen.
        activityContext.startActivity(new Intent(activityContext, RegistrationAgreementActivity.class).putExtra("isUserRpt", true));
    }

    /**
     * 首次打开时展示用户协议与隐私政策弹窗
     */
    public static void showFirstOpenDialog(CipherSharedPreferences prefs, Context activityContext) {
        // Static so the click gate can call it as well; once isFirstOpen is false it returns at
        // once.
        if (!prefs.getBoolean("isFirstOpen", true)) {
            return;
        }
        // 启动提示
        Dialog dialog = new Dialog(activityContext, R.style.dialog_style);
        // Not cancelable, so back or an outside tap cannot close it; only the two buttons can.
        dialog.setCancelable(false);
        View view = LayoutInflater.from(activityContext).inflate(R.layout.act_agreement_dialog, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            // A transparent decor with no padding lets the inflated layout decide how the dialog
            // looks.
            dialogWindow.getDecorView().setBackgroundColor(0);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
        }
        TextView content_tv = view.findViewById(R.id.content_tv);
        View notuse_tv = view.findViewById(R.id.notuse_tv);
        View okuse_tv = view.findViewById(R.id.okuse_tv);
        // Declining only closes the dialog, and because isFirstOpen stays true it appears again on
        // the next click or launch.
        notuse_tv.setOnClickListener(v -> {
            dialog.dismiss();
        });
        okuse_tv.setOnClickListener(v -> {
            CipherSharedPreferences.CipherEditor editor = prefs.edit();
            // Accepting is the only place where isFirstOpen becomes false, which unlocks
            // clickListener.
            editor.putBoolean("isFirstOpen", false);
            editor.apply();
            dialog.dismiss();
        });

        // 内容设置，设置用户隐私
        try {
            String st1 = "感谢您使用" + activityContext.getResources().getString(com.xiaomi.R.string.app_name) + "APP!\n";
            // 存在用户协议、隐私协议
            String content = st1 +
                    "我们非常重视您的个人信息和隐私保护，为了更好地保障您的个人权益，在您使用我们的产品前，请务必认真阅读《用户协议》与《隐私政策》内的所有条款。您点击“同意”的行为即表示您已阅读完毕并同意以上协议的全部内容。如您对以上协议的任何疑问、意见或建议，可以拨打4001234567电话与我们联系。";
            // Searching with the brackets included means each span starts at 《, and a length of 6
            // covers 《用户协议》 or 《隐私政策》.
            int ruleStart1 = content.indexOf("《用户协议》");
            int privacyStart1 = content.indexOf("《隐私政策》");
            SpannableString textDetailSpan = new SpannableString(content);
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openUserAgreement(activityContext);
                }
            };
            textDetailSpan.setSpan(click, ruleStart1, ruleStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan privacy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    openPrivacyPolicy(activityContext);
                }
            };
            textDetailSpan.setSpan(privacy, privacyStart1, privacyStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textDetailSpan.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));  //设置文字颜色
                    ds.setUnderlineText(false);
                }
            }, ruleStart1, ruleStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textDetailSpan.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(activityContext, R.color.theme_home_bar_text));  //设置文字颜色
                    ds.setUnderlineText(false);
                }
            }, privacyStart1, privacyStart1 + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置到控件
            content_tv.setText(textDetailSpan);
            content_tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 根据access_token和open_id取个人信息
     */
    private void fetchWxUserInfo(String access_token, String openId) {
        // Second WeChat request: uses the access token and openid to read the profile.
        final String url = App.wxApiHost + "/sns/userinfo?access_token="
                + access_token + "&openid=" + openId;
        //利用volley加载访问
        HttpRequestUtil.getString(activityContext, logTag, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when a field is missing, so binding never starts for an
                        // incomplete profile.
                        headImageUrl = jsonObject.getString("headimgurl");
                        nickname = jsonObject.getString("nickname");
                        // 记录微信用户信息
                        StudyRecordManager.getInstance().saveWxUserInfo(activityContext, openId, nickname, headImageUrl);
                        // unionId here is the field set during the token step, which must
                        // therefore have finished first.
                        handler.post(() -> {
                            bindWxLogin(wxSource, openId, unionId, headImageUrl, nickname);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AppLogger.logInfo("返回字符串为空", url);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * 打开隐私政策页面
     */
    public static void openPrivacyPolicy(Context activityContext) {
        activityContext.startActivity(new Intent(activityContext, RegistrationAgreementActivity.class).putExtra("isUserRpt", false));
    }

    /*
    请求异常时处理
   */
    @Override
    protected void onError2(int errorType) {
        // Every request failure in this screen shows the same network-error view, whatever
        // errorType is.
        showNetworkError();
    }

    /**
     * 微信登录.绑定手机号
     */
    private void bindWxLogin(String source, String openId, String unionId, String headImageUrl, String nickname) {
        // Shows a loader that the success and error callbacks below both close.
        showLoadingDialog("页面加载中，请稍候..", true);
        HashMap<String, String> params = CommonParamsUtil.getCommonParams(this);
        params.put("market", App.channelName);
        params.put("source", source);
        params.put("openid", openId);
        params.put("unionid", unionId);
        params.put("headimage", headImageUrl);
        // The nickname is Base64-encoded from UTF-8 with NO_WRAP, so the value contains no line
        // breaks.
        params.put("nickname", Base64.encodeToString(nickname.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        params.put("from", "androidapp");
        params.put("ip", NetworkUtils.getIpAddress());

        // Needs wxApi6, which only the WeChat click sets before this chain starts.
        params.put("weixin_version", String.valueOf(ShortMessageLoginActivity.wxApi6.getWXAppSupportAPI()));
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/bindThird/thirdauth", "【登录_注册】微信登录", params,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject object = new JSONObject(response);
                        String errmsg = object.optString("errmsg");
                        // errcode "-1" means the account still needs a phone number bound, so the
                        // profile is handed to BindingWxActivity.
                        if ("-1".equals(object.optString("errcode"))) {// 服务端返回标识，需要绑定
                            Intent intent = new Intent(activityContext, BindingWxActivity.class);
                            intent.putExtra("openid", openId);
                            intent.putExtra("unionid", unionId);
                            intent.putExtra("headimgurl", headImageUrl);
                            intent.putExtra("nick", nickname);
                            startActivityForResult(intent, 0);
                        } else if ("ok".equals(errmsg)) {
                            // A local Account is parsed here, so the activity field account stays
                            // unchanged.
                            Account account = new Gson().fromJson(object.toString(), Account.class);
                            // 保存账户信息
                            App.saveAccount(activityContext, account);
                            // 更新登录状态
                            CipherSharedPreferences.CipherEditor editor = prefs.edit();
                            editor.putBoolean("login_state", true);
                            editor.putBoolean("weixinlogin", true);
                            editor.putString("account_user", account.getUsername());
                            editor.putString("source", source);
                            editor.putString("openid", openId);
                            editor.putString("unionid", unionId);
                            editor.putBoolean("is_checked", true);
                            editor.putString("sessionid", account.getSessionid());
                            editor.apply();
                            //应用本地保存试用状态
                            App.isPaused = false;
                            openSubjectSelection(activityContext, uiHandler);
                        } else if (object.optInt("errcode") == 40002) {
                            ToastUtils.makeText(activityContext, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            dismissLoadingDialog();
            onError2(273);
        });
    }

    /**
     * 公共代码，跳转到选择科目页面
     */
    public static void openSubjectSelection(Context activityContext, Handler uiHandler) {
        // Closes any existing MainActivity before courses are fetched, so a fresh one is opened
        // later.
        App.finishActivitiesByClass(MainActivity.class);
        CipherSharedPreferences prefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        //默认直接跳转的考试路径
        String defaultExamId = "1414";
        // uiHandler is passed so the fetched result can arrive as a message; onHandlerMessage
        // below reads a HomeSelectCourse from what 1824.
        SelectSubjectActivity.fetchCoursesByExamId(activityContext, uiHandler, defaultExamId);
    }

    /**
     * 监听Handler传递的消息
     */
    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                // A null payload is ignored, so no screen is opened.
                if (msg.obj != null) {
                    // 首页展示的科目对象，包含了对应的subjectId
                    HomeSelectCourse homeSelectCourse = (HomeSelectCourse) msg.obj;
                    CipherSharedPreferences authPrefs = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor authEditor = authPrefs.edit();
                    //缓存在本地，方便其他界面获取使用
                    authEditor.putString("App_category", new Gson().toJson(homeSelectCourse));
                    authEditor.apply();
                    // If userSaleInfo is true, the user goes to ChooseUserMessageActivity with
                    // act=main; otherwise straight to MainActivity.
                    if (authPrefs.getBoolean("userSaleInfo", false)) {
                        //跳转完善个人信息页面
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
                // Messages other than 1824 are passed on to the base-class handling.
                super.onHandlerMessage(msg);
        }
    }
}
