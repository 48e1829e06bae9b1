/*
 * Both requests start from the params() base, the account ids plus the token from the Intent;
 * confirmation adds the entered code as yzm. A code is requested automatically in onCreate and
 * again on each tap of the send button. That button stays disabled while a send request is pending
 * and is re-enabled by whichever reply or error comes back. Replies are told apart by the
 * SEND_CODE and CONFIRM request codes.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.prisavan.App;

import com.prisavan_health.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * SMS check of an exam-period change: ChangeTimeActivity hands over the change token; an SMS code
 * is sent to the account's mobile, and the change is confirmed with token + code. RESULT_OK goes
 * back once the server has made the change.
 */
public class ValidateCodeActivity extends BaseActivity {
    private static final int SEND_CODE = 1;
    private static final int CONFIRM = 2;
    private String token;
    private EditText codeEdit;
    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_code);
        token = getIntent().getStringExtra("token");
        codeEdit = findViewById(R.id.validate_code_et);
        sendButton = findViewById(R.id.validate_send_tv);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        sendButton.setOnClickListener(v -> sendCode());
        findViewById(R.id.validate_submit_btn).setOnClickListener(v -> confirm());
        sendCode();
    }

    /**
     * Builds a new map on each call, so the yzm that confirm adds never carries into a later send
     * request.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("token", token);
        return params;
    }

    private void sendCode() {
        // Disabled first so that repeated taps cannot start several SMS requests at once;
        // onJsonSuccess or onError2 enables it again.
        sendButton.setEnabled(false);
        requestApiWithCode(App.apiHost + "/study/sendChangekaoqiSms", "【考试与课程】更换考期_发送短信验证码", params(), SEND_CODE);
    }

    private void confirm() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showMessageDialog("请输入验证码");
            return;
        }
        HashMap<String, String> params = params();
        params.put("yzm", code);
        requestApiFull(App.apiHost + "/study/changeKaoqi", "【考试与课程】更换考期_提交验证码", params, CONFIRM, true, true);
    }

    @Override
    protected void onJsonSuccess(JSONObject json, int code) {
        // A refused send re-enables the button without relabelling it; a refused confirm simply
        // leaves the screen open for another code.
        if (json.optInt("errcode") != 0) {
            if (code == SEND_CODE) {
                sendButton.setEnabled(true);
            }
            return;
        }
        if (code == SEND_CODE) {
            sendButton.setEnabled(true);
            sendButton.setText("重新发送");
        } else if (code == CONFIRM) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onError2(int code) {
        // Only a failed send needs handling here, because it left its button disabled;
        // SendFailedRunnable is then posted to the UI thread.
        if (code == SEND_CODE) {
            sendButton.setEnabled(true);
            runOnUiThread(new SendFailedRunnable(this));
        }
    }
}
