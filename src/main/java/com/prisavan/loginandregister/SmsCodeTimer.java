/*
 * Counts down the SMS-code wait for ShortMessageLoginActivity. On each tick it writes the
 * remaining whole seconds into the activity's countdownMillis and shows them on the disabled
 * button. On finish it resets the count to zero and shows the active button only if the trimmed
 * phone input is exactly 13 characters long.
 */
package com.prisavan.loginandregister;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;

/**
 * 发送短信验证码 倒计时
 */
class SmsCodeTimer extends CountDownTimer {

    final ShortMessageLoginActivity activity;

    SmsCodeTimer(ShortMessageLoginActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        // Zero marks that no countdown is running.
        activity.countdownMillis = 0;
        activity.getCodeDisabledButton.setText("获取短信验证码");

        String mobileNumber = activity.phoneInput.getText().toString().trim();
        // Any length other than 13 keeps the disabled button showing.
        if (mobileNumber.length() == 13) {
            activity.getCodeDisabledButton.setVisibility(View.GONE);
            activity.getCodeButton.setVisibility(View.VISIBLE);
        } else {
            activity.getCodeDisabledButton.setVisibility(View.VISIBLE);
            activity.getCodeButton.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTick(long millisUntilFinished) {
        // Holds whole seconds, not milliseconds: 59,400 ms left is stored and shown as 59.
        activity.countdownMillis = millisUntilFinished / 1000;
        activity.getCodeDisabledButton.setText("获取短信验证码 (" + activity.countdownMillis + "s)");
    }
}
