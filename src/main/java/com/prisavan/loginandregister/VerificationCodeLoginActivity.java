/*
 * Logs in by phone number and SMS code. The previous screen passes the phone number, an optional
 * message and a code; the screen shows the number in three groups with a 60-second countdown, and
 * a completed entry in the code view is posted to checksms with channel, IP and common parameters.
 * Resending makes two requests in order, getrandom for a sendsms_token and then sendsms with it,
 * and a successful send hides the resend view and restarts the countdown. A successful login
 * stores the account in App and the encrypted preferences and opens subject selection. Message
 * 1824 with a HomeSelectCourse saves the course and opens the user-info or main screen, while
 * time, code, sendsmsToken and messageText are shared by the callbacks and the handler.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.NetworkUtils;
import com.prisavan.view.ToastUtils;
import com.prisavan.view.VerifyCodeView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 验证码view
     */
    private VerifyCodeView verifyCodeView;
    /**
     * 加载中、验证码发送至、验证码登录失败
     */
    private TextView messageText, phonePart1, phonePart2, phonePart3;
    /**
     * 发送验证码
     */
    private TextView sendCodeView;
    /**
     * 倒计时60s
     */
    private TextView countdownText, countdownHintView;
    private String telephone;
    private String message;
    /**
     * Filled from the Intent, then possibly from the sendsms reply, and finally from the view's
     * completed entry, which is the value checksms receives.
     */
    private String code;
    /**
     * Assigned only in the getrandom success branch, right before sendSmsCode reads it.
     */
    private String sendsmsToken;
    private CipherSharedPreferences sp;
    //验证码过期计时
    private int time = 60;
    /**
     * Countdown handler on the main looper; time drops by one per what=1 message.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    time -= 1;
                    // Rescheduling stops at 0. From 60 that takes sixty messages; then the resend
                    // view is shown and time is set back to 60 so the next send counts a full
                    // minute. The label is updated after this branch, so it ends showing 60
                    // instead of 0.
                    if (time > 0) {
                        Message m = handler.obtainMessage(1);
                        handler.sendMessageDelayed(m, 1000);
                    } else {
                        messageText.setText("");
                        messageText.setTextColor(getResources().getColor(R.color.gd12513));
                        messageText.setVisibility(View.VISIBLE);
                        sendCodeView.setVisibility(View.VISIBLE);
                        countdownText.setVisibility(View.GONE);
                        countdownHintView.setVisibility(View.GONE);
                        time = 60;
                    }
                    countdownText.setText(time + "");
                    break;
            }
            // Every message, including what=1, is also handed to the base Handler.
            super.handleMessage(msg);
        }
    };

    /**
     * 获取发送短信所需的token，成功后发送验证码
     */
    private void requestSmsToken() {
        Map<String, String> map = new HashMap<>();
        map.put("ip", NetworkUtils.getIp());
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/getrandom", "【登录_注册】短信注册登录验证_第一步_获取random", map,
                response -> {
                    try {
                        JSONObject jo = new JSONObject(response);
                        // getInt throws when errcode is missing or not numeric; that lands in the
                        // catch, so nothing is shown and no SMS is sent.
                        int errorcode = jo.getInt("errcode");
                        if (errorcode == 0) {
                            jo.optString("random");
                            // Stored in the field before sendSmsCode reads it from there.
                            sendsmsToken = jo.optString("sendsms_token");
                            sendSmsCode(telephone);
                        } else {
                            // Any nonzero errcode is reported as a network error, whatever the
                            // server's message says.
                            toastResource(R.string.network_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> toastResource(R.string.network_error));
    }

    /**
     * 校验短信验证码并登录
     */
    private void verifySmsCodeAndLogin() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", telephone);
        map.put("from", "androidapp");
        map.put("yzm", code);
        map.put("market", App.channelName);
        map.put("ip", NetworkUtils.getIp());
        //追加公共参数
        Map<String, String> header = CommonParamsUtil.getCommonParams(this);
        // Common parameters are merged last, so on a key clash they replace mobile, yzm or the
        // other values set above.
        map.putAll(header);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/checksms", "【登录_注册】短信注册验证_第四步_验证短信验证码并注册登录", map,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject jo = new JSONObject(response);
                        //状态码错误编号
                        int errcode = jo.optInt("errcode");
                        int isBindWx = jo.optInt("isBindWx", 0);
                        //错误信息
                        String errmsg = jo.optString("errmsg");
                        if (errcode == 0) {
                            //网络请求成功
                            Account userAccount = new Gson().fromJson(jo.toString(),
                                    Account.class);
                            // 当前用户是否是新注册用户的标志(1:新用户;非1:老用户)
                            String isNewRegister = userAccount.getNewRegister();
                            boolean isNewUserRegister = "1".equals(isNewRegister);
                            // The account goes to App before the preferences are written; isPaused
                            // is then cleared and stored as isTryLogin, so that flag is written
                            // false.
                            App.saveAccount(activityContext, userAccount);
                            App.isPaused = false;
                            // 标记用户已登录
                            CipherSharedPreferences.CipherEditor cipherEditor = sp.edit();
                            cipherEditor.putBoolean("login_state", true);
                            cipherEditor.putBoolean("isTryLogin", App.isPaused);
                            cipherEditor.putString("app_account", jo.toString());
                            cipherEditor.putString("account_user", userAccount.getUsername());
                            cipherEditor.putString("account_pwd", userAccount.getPwd());
                            // 更新sessionId(会话ID)
                            cipherEditor.putString("sessionid", userAccount.getSessionid());
                            cipherEditor.putString("isNewRegister", userAccount.getIsNewRegister());
                            // userSaleInfo is written only for a new registration marked "1" and
                            // is never reset here; onHandlerMessage reads it to pick the next
                            // screen.
                            if (userAccount.getIsNewRegister() != null && userAccount.getIsNewRegister().equals("1")) {
                                cipherEditor.putBoolean("userSaleInfo", true);
                            }
                            cipherEditor.apply();
                            // Subject selection opens only after the preferences are applied, so
                            // login state is already stored when it starts.
                            ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                        } else {
                            // 40002 is checked first, so it shows the wrong-code text whatever
                            // errmsg says. Both server-error spellings, with and without the
                            // full-width exclamation mark, map to unknown_error, and anything else
                            // shows errmsg as returned.
                            handler.post(() -> {
                                if (errcode == 40002) {
                                    //检网后错误提示
                                    messageText.setText("验证码输入错误！");
                                } else if ("服务器异常！".equals(errmsg)) {
                                    messageText.setText(getResources().getString(R.string.unknown_error));
                                } else if ("服务器异常".equals(errmsg)) {
                                    messageText.setText(getResources().getString(R.string.unknown_error));
                                } else {
                                    messageText.setText(errmsg);
                                }
                                messageText.setTextColor(getResources().getColor(R.color.gd12513));
                                messageText.setVisibility(View.VISIBLE);
                            });
                        }
                    } catch (JSONException e) {
                        // Unparsable JSON only prints the trace; the dialog was already dismissed
                        // and no message appears.
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    /**
     * 验证码输入完成时监听启动相应任务
     */
    private void setupInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                // The typed entry replaces whatever code held from the Intent or the sendsms reply
                // before verification runs.
                code = verifyCodeView.getEditContent();
                verifySmsCodeAndLogin();
            }

            @Override
            public void onIncomplete() {
            }
        });
    }

    /**
     * 初始化view
     */
    @SuppressLint("SetTextI18n")
    private void initViews() {
        //初始化view
        verifyCodeView = findViewById(R.id.verify_code_view);
        // All views are looked up before the phone check, so after the early return messageText
        // and verifyCodeView are still set for the rest of onCreate.
        messageText = findViewById(R.id.loginmessage_tv);
        sendCodeView = findViewById(R.id.send_Code);
        countdownHintView = findViewById(R.id.countdown_text);
        countdownText = findViewById(R.id.time_60_tv);
        //底部账号信息需要各自显示
        phonePart1 = findViewById(R.id.phone1_tv);
        phonePart2 = findViewById(R.id.phone2_tv);
        phonePart3 = findViewById(R.id.phone3_tv);
        // With no phone number the screen toasts and finishes; finish only schedules the close, so
        // onCreate still runs its remaining steps.
        if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(activityContext, "请重新输入手机号", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // telephone needs at least 11 characters: 12345678901 is shown as 123, 4567 and 8901, each
        // with a trailing space.
        phonePart1.setText(telephone.substring(0, 3) + " ");
        phonePart2.setText(telephone.substring(3, 7) + " ");
        phonePart3.setText(telephone.substring(7, 11) + " ");
        sendCodeView.setOnClickListener(this);
        findViewById(R.id.gobcak_iv).setOnClickListener(this);
        //发送延时事件
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gobcak_iv) {
            finish();
        } else if (id == R.id.send_Code) {
            // Resending starts with getrandom; the SMS itself is sent only from that call's
            // success branch.
            requestSmsToken();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_codelogin_layout);
        // Opened before initViews and any request, so the login callback always has preferences to
        // write.
        sp = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        // Extras are read before initViews, because the empty-phone check and the grouping depend
        // on telephone.
        readIntentExtras(getIntent());
        // 初始化view
        initViews();
        //接收页面通信
        if (message != null) {
            messageText.setText(message);
        }
        //设置验证码输入完成监听
        setupInputListener();
    }

    private void sendSmsCode(String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("sendsms_token", sendsmsToken);//getrandom接口返回的token
        map.put("mobile", mobile);
        map.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/sendsms", "【登录_注册】短信注册验证_第三步_发送短信验证码", map,
                response -> {
                    dismissLoadingDialog();
                    String message = "";
                    try {
                        JSONObject jo = new JSONObject(response);
                        // A missing errcode defaults to -1, so a reply without one takes the
                        // failure branch and toasts errmsg.
                        int errorCode = jo.optInt("errcode", -1);
                        message = jo.optString("errmsg");
                        if (errorCode == 0) {
                            // Any code field in the reply is kept in code until an entry completed
                            // in the view replaces it.
                            code = jo.optString("code");
                            // On success the hint is cleared and hidden, the countdown views
                            // replace the resend view, and a what=1 tick is queued one second
                            // later, counting down from the current value of time.
                            messageText.setText("");
                            messageText.setTextColor(getResources().getColor(R.color.gd12513));
                            messageText.setVisibility(View.GONE);
                            countdownText.setVisibility(View.VISIBLE);
                            countdownHintView.setVisibility(View.VISIBLE);
                            sendCodeView.setVisibility(View.GONE);
                            handler.sendEmptyMessageDelayed(1, 1000);
                            ToastUtils.makeText(activityContext, "验证码发送成功", Toast.LENGTH_LONG).show();
                        } else {
                            // On failure the server's errmsg is logged and also shown as a short
                            // toast.
                            AppLogger.logDebug(logTag, "onResponse: message============" + message);
                            ToastUtils.makeText(activityContext, message, Toast.LENGTH_SHORT).show();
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
     * Absent extras stay null; a null or empty telephone makes initViews finish the screen.
     */
    private void readIntentExtras(Intent intent) {
        //获取跳转页携带传输信息
        code = intent.getStringExtra("code");
        telephone = intent.getStringExtra("telphone");
        message = intent.getStringExtra("message");
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case 1824:
                // Message 1824 must carry a HomeSelectCourse in obj; a null obj is ignored.
                if (msg.obj != null) {
                    HomeSelectCourse appModel = (HomeSelectCourse) msg.obj;
                    // 保存所选课程
                    CipherSharedPreferences sp = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
                    CipherSharedPreferences.CipherEditor edit = sp.edit();
                    edit.putString("App_category",
                            (new Gson()).toJson(appModel));
                    edit.apply();
                    // 判断是否需要选择用户信息
                    if (sp.getBoolean("userSaleInfo", false)) {
                        // 选择题库后，选择用户信息
                        Intent chooseUserInfoIntent = new Intent(activityContext, ChooseUserMessageActivity.class);
                        // The userSaleInfo flag written at login sends the user to the user-info
                        // screen with act=main; otherwise the main screen opens directly.
                        chooseUserInfoIntent.putExtra("act", "main");
                        chooseUserInfoIntent.putExtra("homeSelectCourse", (new Gson()).toJson(appModel));
                        activityContext.startActivity(chooseUserInfoIntent);
                    } else {
                        Intent requestDefaultCategories = new Intent(activityContext, MainActivity.class);
                        requestDefaultCategories.putExtra("homeSelectCourse", (new Gson()).toJson(appModel));
                        activityContext.startActivity(requestDefaultCategories);
                    }
                }
                break;
            default:
                // Every other message is left to BaseActivity.
                super.onHandlerMessage(msg);
                break;
        }
    }
}
