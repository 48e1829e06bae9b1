/*
 * Runs the SMS-code step of password recovery. It receives username and infoid from the previous
 * screen, shows the number in three groups, runs a 60-second countdown on the main thread and
 * submits the code once the input view reports it complete. The countdown lives in time, which the
 * handler, the input listener and the resend button all read or reset. A correct code opens
 * SetNewPwdActivity with the same username and infoid, and the resend button restarts the
 * countdown and asks /findPwd/sendinfo for another code.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.AppLogger;
import com.prisavan.utils.CommonParamsUtil;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.view.VerifyCodeView;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordEnterCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView phone1Tv;
    private TextView phone2Tv;
    private TextView phone3Tv;
    private TextView loginmessageTv;
    private TextView sendCode;
    private TextView timeText;
    private VerifyCodeView verifyCodeView;
    private String username;
    private String infoid;
    private TextView timeTv;
    /**
     * Seconds left before the code counts as expired. The handler lowers it, onClick resets it to
     * 60, and the input listener submits only while it is above zero.
     */
    private int time = 60;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The first tick comes from initViews without delay, so the display starts at 59.
                // After 59 more ticks a second apart, time is 0 and the chain stops.
                time--;
                timeTv.setText(time + "");
                if (time > 0) {
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                } else {
                    // At zero no further tick is posted, and the expiry notice and the resend
                    // button replace the countdown views.
                    loginmessageTv.setText("验证码已过期，请点击按钮重新获取");
                    loginmessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                    loginmessageTv.setVisibility(View.VISIBLE);
                    sendCode.setVisibility(View.VISIBLE);
                    timeTv.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    private void setupCodeInputListener() {
        verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onComplete() {
                // Input completed after expiry is ignored, so a code is checked only before the
                // countdown ends or after a resend resets time.
                if (time > 0) {
                    checkCode(verifyCodeView.getEditContent());
                }
            }

            @Override
            public void onIncomplete() {

            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        loginmessageTv = (TextView) findViewById(R.id.loginmessage_tv);
        sendCode = (TextView) findViewById(R.id.send_Code);
        timeText = (TextView) findViewById(R.id.countdown_text);
        phone1Tv = (TextView) findViewById(R.id.phone1_tv);
        phone2Tv = (TextView) findViewById(R.id.phone2_tv);
        phone3Tv = (TextView) findViewById(R.id.phone3_tv);
        // Splits the number into 3-4-4 groups. username must have at least 11 characters or
        // substring throws.
        phone1Tv.setText(username.substring(0, 3) + " ");
        phone2Tv.setText(username.substring(3, 7) + " ");
        phone3Tv.setText(username.substring(7, 11) + " ");
        sendCode.setOnClickListener(this);
        verifyCodeView = findViewById(R.id.verify_code_view);
        timeTv = (TextView) findViewById(R.id.time_60_tv);
        // sendToTarget only queues the message, so the first tick runs after onCreate returns. By
        // then every view the handler touches has been found.
        Message message = handler.obtainMessage(1);
        message.sendToTarget();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_Code) {
            // This restart shows 60 for a full second before the first tick, because here the
            // message is sent with a delay.
            time = 60;
            sendCode.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            loginmessageTv.setVisibility(View.GONE);
            loginmessageTv.setText("");
            timeTv.setText(time + "");
            timeTv.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1, 1000);
            // The countdown is restarted before the request is made, whether or not the send later
            // succeeds.
            sendCode(infoid);//再次获取短信验证码
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_entermessage_layout);
        Intent showPwdIntent = getIntent();
        username = showPwdIntent.getStringExtra("username");
        infoid = showPwdIntent.getStringExtra("infoid");
        initViews();
        setupCodeInputListener();
    }

    /**
     * Sends infoid and the entered code, plus the shared common parameters, to /findPwd/checkcode.
     * The result arrives in the callbacks below.
     */
    private void checkCode(String code) {
        HashMap<String, String> val = new HashMap<>();
        val.put("infoid", infoid);
        val.put("code", code);
        val.putAll(CommonParamsUtil.getCommonParams(this));
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/findPwd/checkcode",
                "【登录_注册】自助找回密码步骤3验证短信验证码", val,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int code1 = json.optInt("errcode");
                        if (code1 == 0) {
                            Intent intent = new Intent(this, SetNewPwdActivity.class);
                            intent.putExtra("infoid", infoid);
                            intent.putExtra("username", username);
                            startActivity(intent);
                        } else {
                            // On a rejected code the user stays here and the countdown keeps
                            // running, so another code can be typed until time reaches zero.
                            loginmessageTv.setText("验证码输入错误，请重新输入！");
                            loginmessageTv.setTextColor(getResources().getColor(R.color.gd12513));
                            loginmessageTv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }

    public void sendCode(String infoid) {
        HashMap<String, String> val = new HashMap<>();
        val.put("infoid", infoid);
        val.put("type", "mobile");
        val.put("market", App.channelName);
        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/findPwd/sendinfo",
                "【登录_注册】自助找回密码步骤2发送短信验证码", val,
                response -> {
                    dismissLoadingDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        int code1 = json.optInt("errcode");
                        // A successful send is only logged. A nonzero errcode gets the same
                        // network-error toast as a failed request.
                        if (code1 == 0) {
                            AppLogger.logDebug(logTag, "onResponse: verification code sent");
                        } else {
                            toastResource(R.string.network_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
                    dismissLoadingDialog();
                    toastResource(R.string.network_error);
                });
    }
}
