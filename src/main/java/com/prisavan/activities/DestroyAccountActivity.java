package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.prisavan.view.ToastUtils;
import com.prisavan_health.R;

/**
 * 注销账号 (from 设置): states what deleting the account loses; once the user has ticked that they
 * understand, the SMS check of BindTelPhoneNumActivity follows.
 */
public class DestroyAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destroy_account);
        CheckBox agree = findViewById(R.id.destroy_agree_cb);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        findViewById(R.id.destroy_next_tv).setOnClickListener(v -> {
            // The agreement box gates the next step; nothing is sent to the server from this
            // screen.
            if (!agree.isChecked()) {
                ToastUtils.makeText(activityContext, "请先阅读并同意注销须知", Toast.LENGTH_SHORT).show();
                return;
            }
            startActivity(new Intent(activityContext, BindTelPhoneNumActivity.class));
            // Finished so that going back from the SMS check does not return to this notice.
            finish();
        });
    }
}
