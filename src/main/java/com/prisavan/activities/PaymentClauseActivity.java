/*
 * Shows the payment terms screen by setting its static layout; the class has no other behavior.
 */
package com.prisavan.activities;

import android.os.Bundle;

import com.prisavan_health.R;

/**
 * 支付条款
 */

public class PaymentClauseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_clause);
    }
}
