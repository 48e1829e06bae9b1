/*
 * Verifies the SMS code for the third step of binding a third-party login to an account. The
 * Intent supplies a token, a phone number and an optional message. The screen shows the number in
 * three groups with a 60-second countdown, and when the code view reports a complete code it posts
 * token and code to the bind endpoint. On success the returned account is stored in App and the
 * encrypted preferences, and subject selection opens. A HomeSelectCourse arriving as message 1824
 * is saved and decides between the user-info screen and the main screen.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.ChooseUserMessageActivity;
import com.prisavan.activities.MainActivity;
import com.prisavan.activities.BaseActivity;
import com.prisavan.bean.Account;
import com.prisavan.bean.HomeSelectCourse;
import com.prisavan.utils.CipherSharedPreferences;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.VerifyCodeView;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeBindWXActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 验证码view
     */
    private VerifyCodeView verifyCodeView;
    /**
     * 返回更改
     */
    private ImageView backImage;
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
    private TextView countdownView, countdownHintView;
    /**
     * Encrypted preferences opened in onCreate; the bind callback writes login state and account
     * copies here, and onHandlerMessage later reads the userSaleInfo flag from the same store.
     */
    private CipherSharedPreferences sp;
    /**
     * Starts as the Intent's code extra and is replaced by the typed code before each bind
     * request.
     */
    private String verifyCode;
    private String telephone;
    private String message;
    /**
     * Bind token from the previous step, sent unchanged with every verification attempt.
     */
    private String token;
    //验证码过期计时
    private int time = 60;

    /**
     * Created with the activity on the main thread, so it runs on the main looper; that is why
     * both the countdown and the posts from the bind response may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        @SuppressLint("SetTextI18n")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each what=1 message counts one second. The first is queued one second after
                    // initViews, so from 60 the label shows 59, 58 and so on, reaching 0 sixty
                    // seconds in; then nothing more is queued and the expired state is shown.
                    time -= 1;
                    countdownView.setText(time + "");
                    if (time > 0) {
                        Message m = handler.obtainMessage(1);
                        handler.sendMessageDelayed(m, 1000);
                    } else {
                        messageText.setText("验证码已过期，请返回重新输入");
                        messageText.setTextColor(getResources().getColor(R.color.gd12513));
                        messageText.setVisibility(View.VISIBLE);
                        // On expiry the countdown views are hidden and the send-code view appears;
                        // clicking it finishes this screen.
                        sendCodeView.setVisibility(View.VISIBLE);
                        countdownView.setVisibility(View.GONE);
                        countdownHintView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * 处理view传过来的验证码，进行验证操作
     */
    private void requestBindStepThree() {
        Map<String, String> logInfoMap = new HashMap<>(16);
        logInfoMap.put("token", token);
        logInfoMap.put("yzm", verifyCode);
        // showLoading is paired with dismissLoadingDialog at the top of both callbacks, so every
        // reply, including unparsable JSON, closes the dialog.
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/bindThird/bindinguser_step3", "【登录_注册】第三方登录_绑定题海账号_第三步", logInfoMap
                , response -> {
            dismissLoadingDialog();
            try {
                JSONObject object = new JSONObject(response);
                //状态码错误编号
                int errcode = object.optInt("errcode");
                //错误信息
                String errmsg = object.optString("errmsg");
                if (errcode == 0) {
                    //网络请求成功
                    Account userAccount = new Gson().fromJson(object.toString(),
                            Account.class);
                    boolean isNewUserRegister = "1".equals(userAccount.getIsNewRegister());
                    // 标记用户已登录
                    CipherSharedPreferences.CipherEditor cipherEditor = sp.edit();
                    cipherEditor.putBoolean("login_state", true);
                    App.saveAccount(activityContext, userAccount);
                    // isPaused is cleared before isTryLogin is written from it, so the stored
                    // isTryLogin is always false on this path.
                    App.isPaused = false;
                    cipherEditor.putString("app_account", object.toString());
                    cipherEditor.putBoolean("isTryLogin", App.isPaused);
                    cipherEditor.putString("account_user", userAccount.getUsername());
                    cipherEditor.putString("account_pwd", userAccount.getPwd());
                    // 更新sessionId(会话ID)
                    cipherEditor.putString("sessionid", userAccount.getSessionid());
                    // 保存当前用户是否是新注册用户的标志
                    cipherEditor.putString("isNewRegister", userAccount.getIsNewRegister());
                    // This class only ever writes userSaleInfo as true, and only when the
                    // new-register flag is "1"; onHandlerMessage reads it to choose
                    // ChooseUserMessageActivity over MainActivity.
                    if (userAccount.getIsNewRegister() != null && userAccount.getIsNewRegister().equals("1")) {
                        cipherEditor.putBoolean("userSaleInfo", true);
                    }
                    // All login values are committed in a single apply, so the login flag and
                    // account data are stored together, before subject selection opens.
                    cipherEditor.apply();
                    ShortMessageLoginActivity.openSubjectSelection(activityContext, uiHandler);
                } else if (errcode == 40002 && (errmsg.contains("服务器异常"))) {
                    // Only errcode 40002 whose errmsg contains the server-error text gets the
                    // fixed wrong-code prompt; any other nonzero errcode shows the server's errmsg
                    // as received.
                    handler.post(() -> {
                        //检网后错误提示
                        messageText.setText("验证码输入错误，请重新输入~");
                        messageText.setTextColor(getResources().getColor(R.color.gd12513));
                        messageText.setVisibility(View.VISIBLE);
                    });
                } else {
                    handler.post(() -> {
                        //检网后错误提示
                        messageText.setText(errmsg);
                        messageText.setTextColor(getResources().getColor(R.color.gd12513));
                        messageText.setVisibility(View.VISIBLE);
                    });
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON only prints the trace; the loading dialog is
                // already closed and no message appears.
                e.printStackTrace();
            }
        }, error -> {
            dismissLoadingDialog();
            toastResource(R.string.network_error);
        });
    }

    /**
     * 设置验证码输入完成监听
     */
    private void setupCodeInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                // The code is read only when the view reports a complete entry, so each request
                // carries the full code the view collected.
                verifyCode = verifyCodeView.getEditContent();
                requestBindStepThree();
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
        backImage = findViewById(R.id.gobcak_iv);
        messageText = findViewById(R.id.loginmessage_tv);
        sendCodeView = findViewById(R.id.send_Code);
        countdownHintView = findViewById(R.id.countdown_text);
        countdownView = findViewById(R.id.time_60_tv);
        //底部账号信息需要各自显示
        phonePart1 = findViewById(R.id.phone1_tv);
        phonePart2 = findViewById(R.id.phone2_tv);
        phonePart3 = findViewById(R.id.phone3_tv);
        // telephone must be non-null and at least 11 characters long: 12345678901 is shown as 123,
        // 4567 and 8901, each followed by a space.
        phonePart1.setText(telephone.substring(0, 3)+" ");
        phonePart2.setText(telephone.substring(3, 7)+" ");
        phonePart3.setText(telephone.substring(7, 11)+" ");
        sendCodeView.setOnClickListener(this);
        backImage.setOnClickListener(this);
        countdownView = findViewById(R.id.time_60_tv);
        verifyCodeView = findViewById(R.id.verify_code_view);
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
        // Both the send-code view and the back image simply finish this screen.
        if (id == R.id.send_Code) {
            finish();
        } else if (id == R.id.gobcak_iv) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_layout);
        // Created before any request can run, so the bind callback always has preferences to write
        // to.
        sp = new CipherSharedPreferences(activityContext, null, Context.MODE_PRIVATE);
        //获取跳转页面携带传输信息
        Intent mIntent = getIntent();
        // Extras are read before initViews, which needs telephone for the grouped display.
        verifyCode = mIntent.getStringExtra("code");
        telephone = mIntent.getStringExtra("telphone");
        message = mIntent.getStringExtra("message");
        token = mIntent.getStringExtra("token");
        // 初始化view
        initViews();
        //接收页面通信
        if (message != null) {
            messageText.setText(message);
        }
        // Attached after initViews, because that is where verifyCodeView is assigned.
        setupCodeInputListener();
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            // Message 1824 must carry a HomeSelectCourse in obj; a null obj is ignored, and any
            // other what goes to BaseActivity.
            case 1824:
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
                        // act=main is passed only on the user-info route, the route taken when
                        // userSaleInfo was set at login.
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
                super.onHandlerMessage(msg);
                break;
        }
    }
}
