/*
 * Shows the result of an invoice request: the current local time, the label passed as "state" and
 * the amount passed as "money" by the apply screen.
 */
package com.prisavan.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

import java.text.SimpleDateFormat;

/**
 * 发票申请成功
 */
public class InvoiceApplySuccessActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_apply_success);
        showResult();
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        if (!LoginUtils.isLoggedIn(this, true)) {
            LoginUtils.openLogin(this, 0x55000000);
        }
    }

    private void showResult() {
        TextView time = findViewById(R.id.id_tv_time);
        // The time shown is the device clock when this screen opens, in minute precision, not a
        // time taken from the server.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        time.setText(sdf.format(Long.valueOf(System.currentTimeMillis())));
        TextView message = findViewById(R.id.id_tv_message);
        message.setText(getIntent().getStringExtra("state"));

        TextView money = findViewById(R.id.id_tv_money);
        // The amount string is shown exactly as passed, with only the ￥ sign added.
        money.setText("￥" + getIntent().getStringExtra("money"));
    }
}
