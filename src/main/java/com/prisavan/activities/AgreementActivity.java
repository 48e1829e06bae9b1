/*
 * Shows the confidentiality agreement and reports acceptance to the activity that started it.
 * During status-bar setup it asks LoginUtils whether the agreement is accepted and, if not, shows
 * it with the value 0x55000000. Tapping the agreement text returns an "ok" flag and closes the
 * screen.
 */
package com.prisavan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisavan.utils.LoginUtils;
import com.prisavan_health.R;

public class AgreementActivity extends BaseActivity implements View.OnClickListener {
    private TextView agreementTv;

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();
        // The agreement is shown every time the status bar is set up while acceptance is still
        // false.
        if (!LoginUtils.isAgreementAccepted(this, true)) {
            LoginUtils.showAgreement(this, 0x55000000);
        }
    }

    public void initViews() {
        agreementTv = findViewById(R.id.confi_agreement_tv);
        agreementTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confi_agreement_tv:
                Intent intent = new Intent();
                intent.putExtra("ok", true);
                // The result code is 1, not Activity.RESULT_OK (-1), so the caller must compare
                // against 1 and then read the "ok" extra.
                setResult(1, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_confidentiality_activity);
        initViews();
    }
}
