/*
 * onCreate reads the target number and the action type from the Intent. submit sends the entered
 * code, the number and the SMS token to one of two endpoints, chosen by the action type, and tags
 * the request CHECK or LOGOFF. onRequestSuccess uses that tag to choose between a success toast
 * and opening the deletion-confirmed screen, and closes this screen in both cases.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.App;
import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Last step of the SMS checks started in 设置: the code sent to "telphone" is entered here.
 * actionType "checksms" (ModifyTelPhoneNumActivity) makes that number the account's mobile;
 * "ACTIONID_BINDPHONE" (BindTelPhoneNumActivity, account deletion) deletes the account and
 * opens DestroyAccountSuccessActivity.
 */
public class GetSettingCodeActivity extends BaseActivity {
    /**
     * Request codes that tell onRequestSuccess which endpoint replied.
     */
    private static final int CHECK = 1;
    private static final int LOGOFF = 2;
    private EditText codeEdit;
    private String phone;
    private String actionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_setting_code);
        phone = getIntent().getStringExtra("telphone");
        actionType = getIntent().getStringExtra("actionType");
        codeEdit = findViewById(R.id.setting_code_et);
        ((TextView) findViewById(R.id.setting_code_phone_tv)).setText("验证码已发送至 " + phone);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        findViewById(R.id.setting_code_submit_tv).setOnClickListener(v -> submit());
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.makeText(activityContext, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("sessionid", App.loadAccount(activityContext).getSessionid());
        params.put("uid", App.loadAccount(activityContext).getUid());
        params.put("mobile", phone);
        params.put("yzm", code);
        // The token is read from the Intent on each submit rather than kept in a field.
        params.put("sendsms_token", getIntent().getStringExtra("sendsms_token"));
        // Only the exact string "checksms" takes the mobile-change path; any other action type,
        // null included, goes to the logoff endpoint.
        if ("checksms".equals(actionType)) {
            requestApi(App.apiHost + "/setting/checksms", "【设置】修改或绑定手机号验证_第四步_校验验证码", params, CHECK);
        } else {
            requestApi(App.apiHost + "/setting/logoff", "【设置】注销账号_第四步_校验验证码并注销", params, LOGOFF);
        }
    }

    @Override
    protected void onRequestSuccess(JSONObject json, int code) {
        // A non-zero errcode leaves the screen open, so the user can correct the code and submit
        // again.
        if (json.optInt("errcode") != 0) {
            return;
        }
        if (code == CHECK) {
            ToastUtils.makeText(activityContext, "手机号修改成功", Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(activityContext, DestroyAccountSuccessActivity.class));
        }
        // Reached for both outcomes; for LOGOFF the success screen was started just before, so
        // finishing takes this screen off the back stack.
        finish();
    }
}
