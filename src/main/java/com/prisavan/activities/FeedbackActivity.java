/*
 * Two text fields feed one request. commit rejects blank advice, then builds the parameters from
 * the stored account and both fields and sends them with request code 1. onRequestSuccess thanks
 * the user and closes the screen only when the reply's errcode is 0.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 意见反馈 (from 设置): the user's advice and an optional contact number go to
 * /userInfo/addUserAdvise; the screen closes once the server has taken it.
 */
public class FeedbackActivity extends BaseActivity {
    private EditText adviseEdit;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        adviseEdit = findViewById(R.id.feedback_content_et);
        phoneEdit = findViewById(R.id.feedback_phone_et);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        findViewById(R.id.feedback_commit_tv).setOnClickListener(v -> commit());
    }

    private void commit() {
        // The text is trimmed, so input made only of spaces counts as empty and is rejected below,
        // before any request is made.
        String advise = adviseEdit.getText().toString().trim();
        if (TextUtils.isEmpty(advise)) {
            ToastUtils.makeText(activityContext, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("from", "androidapp");
        params.put("advise", advise);
        // The phone is optional: an empty field is still sent, as an empty string.
        params.put("phone", phoneEdit.getText().toString().trim());
        // Request code 1 is the only one this screen uses, so onRequestSuccess does not check it.
        requestApi(App.apiHost + "/userInfo/addUserAdvise", "【设置】意见反馈", params, 1);
    }

    @Override
    protected void onRequestSuccess(JSONObject json, int code) {
        // optInt yields 0 when errcode is absent, so a reply without that key also counts as
        // success and closes the screen.
        if (json.optInt("errcode") == 0) {
            ToastUtils.makeText(activityContext, "感谢您的反馈", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
