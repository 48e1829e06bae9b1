/*
 * Lets the signed-in user bind an email address by requesting a code for it and then submitting
 * that code for checking. The get-code button acts only when no countdown is running and the
 * trimmed address passes isValidEmail. A successful send starts a 60-second countdown driven by
 * countdownHandler, and that countdown also blocks further sends. One shared TextWatcher keeps the
 * confirm/cancel and clear buttons in step with both fields. A confirmed code finishes the screen
 * with RESULT_OK and the address in the "email" extra.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prisavan.App;
import com.prisavan.utils.HttpRequestUtil;
import com.prisavan.utils.ThrottledClickListener;
import com.prisavan.view.ToastHelper;
import com.prisavan_health.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetEmailActivity extends BaseActivity {

    private EditText emailInput,codeInput;
    private TextView getCodeButton,confirmButton,cancelButton;
    private ImageView clearEmailButton,clearCodeButton;

    /**
     * Seconds left before another code may be requested. 0 means idle, and any other value makes
     * the get-code click return early.
     */
    private int countdownSeconds = 0;

    /**
     * Ticks the countdown once per message 1001. Each tick decrements countdownSeconds and, unless
     * it has reached 0, shows the remaining seconds and schedules the next tick 1000 ms later.
     * Starting from 60, the label reads 59s, 58s down to 1s. The tick that reaches 0 restores the
     * request label and stops rescheduling.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == 1001) {
                SetEmailActivity.this.countdownSeconds--;
                if (SetEmailActivity.this.countdownSeconds == 0) {
                    SetEmailActivity.this.getCodeButton.setText("获取邮箱验证码");
                } else {
                    String countdownText = SetEmailActivity.this.countdownSeconds + "s 后重新获取验证码";
                    SetEmailActivity.this.getCodeButton.setText(countdownText);
                    SetEmailActivity.this.countdownHandler.sendEmptyMessageDelayed(1001, 1000L);
                }
            }
            return false;
        }
    });

    private void initViews() {
        clearEmailButton = findViewById(R.id.id_close_email);
        clearEmailButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                SetEmailActivity.this.emailInput.setText("");
            }
        });
        clearCodeButton = findViewById(R.id.id_close_code);
        clearCodeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                SetEmailActivity.this.codeInput.setText("");
            }
        });
        // The address is prefilled from the launching intent's "email" extra. This runs before
        // inputWatcher is attached, so the prefill does not change button visibility.
        emailInput = findViewById(R.id.id_email_number);
        if (getIntent() != null){
            String email = getIntent().getStringExtra("email");
            emailInput.setText(email);
        }
        codeInput = findViewById(R.id.id_code);
        getCodeButton = findViewById(R.id.id_get_code);
        cancelButton = findViewById(R.id.loginno_btn);
        confirmButton = findViewById(R.id.loginok_btn);
        getCodeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // Ignored while a countdown is running, so this button sends at most one code
                // request per 60-second window.
                if (SetEmailActivity.this.countdownSeconds != 0) {
                    return;
                }
                if (SetEmailActivity.this.isValidEmail(SetEmailActivity.this.emailInput.getText().toString().trim())) {
                    SetEmailActivity.this.sendEmailCode();
                } else {
                    ToastHelper.makeText(SetEmailActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_LONG).show();
                }
            }
        });
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                SetEmailActivity.this.verifyEmailCode();
            }
        });
        // Both fields share one watcher because the confirm button depends on the two of them
        // together.
        codeInput.addTextChangedListener(inputWatcher);
        emailInput.addTextChangedListener(inputWatcher);
    }

    /**
     * Posts the session id, uid and trimmed address to /userInfo/sendEmail behind a loading
     * dialog. On errcode 0 the countdown is set to 60 and its first tick is queued 1001 ms later.
     * Any other errcode shows errmsg in a dialog, and a network error toasts the network_error
     * string.
     */
    private void sendEmailCode(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("email",emailInput.getText().toString().trim());

        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/sendEmail", "【我的协议】发送邮件", hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissLoadingDialog();
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    // optInt yields 0 when errcode is absent, so such a reply is handled like a
                    // success.
                    int errcode = jSONObject.optInt("errcode");
                    String errmsg = jSONObject.optString("errmsg");
                    if (errcode == 0) {
                        SetEmailActivity.this.countdownSeconds = 60;
                        SetEmailActivity.this.countdownHandler.sendEmptyMessageDelayed(1001, 1001L);
                    } else {
                        SetEmailActivity.this.showMessageDialog(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                SetEmailActivity.this.toastResource(R.string.network_error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email);
        initViews();
    }

    /**
     * Submits the session id, uid, trimmed address, trimmed code and type "1" to
     * /userInfo/checkEmailCode. Success needs errcode 0 and a "state" of "0". errcode 0 with any
     * other state, including a missing one that optString reads as an empty string, shows the
     * invalid-code dialog.
     */
    private void verifyEmailCode() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sessionid", App.loadAccount(activityContext).getSessionid());
        hashMap.put("uid", App.loadAccount(activityContext).getUid());
        hashMap.put("email",emailInput.getText().toString().trim());
        hashMap.put("emailCode",codeInput.getText().toString().trim());
        hashMap.put("type","1");

        showLoading(false);
        HttpRequestUtil.sendRequest(activityContext, logTag, App.apiHost + "/userInfo/checkEmailCode", "【我的协议】验证邮箱验证码", hashMap, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                dismissLoadingDialog();
                try {
                    JSONObject jSONObject = new JSONObject(response);
                    int errcode = jSONObject.optInt("errcode");
                    String errmsg = jSONObject.optString("errmsg");
                    if (errcode == 0) {
                        if (jSONObject.optString("state").equals("0")) {
                            ToastHelper.makeText(SetEmailActivity.this, "验证成功", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            // The address is read from the field again here, so the caller gets
                            // whatever is typed when the reply arrives.
                            intent.putExtra("email", emailInput.getText().toString().trim());
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            showMessageDialog("验证码无效，请重新输入");
                        }
                    } else {
                        showMessageDialog(errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                SetEmailActivity.this.toastResource(R.string.network_error);
            }
        });
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Confirm replaces cancel only when the trimmed address is valid and the trimmed code
            // is exactly 6 characters. For example, a 5-character code keeps cancel shown and
            // confirm gone.
            if (isValidEmail(emailInput.getText().toString().trim()) && codeInput.getText().toString().trim().length() == 6) {
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
            else {
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
            }

            // Each clear button is shown only while its field holds non-blank text.
            if (emailInput.getText().toString().trim().length() > 0) {
                clearEmailButton.setVisibility(View.VISIBLE);
            }
            else
                clearEmailButton.setVisibility(View.GONE);

            if (codeInput.getText().toString().trim().length() > 0)
                clearCodeButton.setVisibility(View.VISIBLE);
            else
                clearCodeButton.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    //编写电子邮件验证方法：
    public boolean isValidEmail(String email){
        String regEx = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if(TextUtils.isEmpty(regEx)){
            return false;
        }
        if(email.matches(regEx)){
            //合法电子邮箱
            return true;
        }else {
            //不是合法邮箱
            return false;
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
    }
}
