package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.prisavan_health.R;

/**
 * "兑换中心" of the My tab: the user types the code of an exchange-voucher or coupon activity and
 * is taken to CollectCouponsActivity, which shows that activity and draws the voucher.
 */
public class ExchangeCenterActivity extends BaseActivity {
    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_center);
        codeEdit = findViewById(R.id.exchange_code_et);
        findViewById(R.id.gobcak_iv).setOnClickListener(v -> finish());
        findViewById(R.id.exchange_submit_btn).setOnClickListener(v -> {
            // Surrounding spaces are trimmed; an empty code shows a dialog, and nothing opens.
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showMessageDialog("请输入兑换码");
                return;
            }
            // This screen is not finished, so going back returns here to try another code.
            startActivity(new Intent(activityContext, CollectCouponsActivity.class).putExtra("couponsActivityId", code));
        });
    }
}
